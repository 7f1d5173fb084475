package com.pelroria.meteoservislib.activity;

final class OverlayShowListener implements com.pelroria.meteoservislib.event.EventListener {
    final RadarOverlayOnMap map;

    OverlayShowListener(final RadarOverlayOnMap map) {
        this.map = map;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        // The flag is set under the map's lock; the view changes are posted to the map handler,
        // since the event may arrive off the UI thread.
        synchronized (this.map.lock) {
            this.map.downloading = true;
        }
        this.map.handler.post(new OverlayShowRunnable(this));
    }
}
