/*
 * Event listener that posts a MapUpdateRunnable to the map handler while the map has a model, so
 * the overlay reload runs on the handler's thread.
 */
package com.pelroria.meteoservislib.activity;

final class MapUpdateListener implements com.pelroria.meteoservislib.event.EventListener {
    final RadarOverlayOnMap map;

    MapUpdateListener(final RadarOverlayOnMap map) {
        this.map = map;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        if (this.map.model==null) return;
        this.map.handler.post(new MapUpdateRunnable(this));
    }
}
