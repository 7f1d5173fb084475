/*
 * Event listener that refreshes the map's controller on each event, but only while the map has a
 * model; with no model it does nothing.
 */
package com.pelroria.meteoservislib.activity;

final class MapControllerUpdateListener implements com.pelroria.meteoservislib.event.EventListener {
    private RadarOverlayOnMap map;

    MapControllerUpdateListener(final RadarOverlayOnMap map) {
        this.map = map;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        if (this.map.model==null) return;
        this.map.controller.refresh();
    }
}
