package com.pelroria.meteoservislib.activity;

final class OverlayHideListener implements com.pelroria.meteoservislib.event.EventListener {
    final RadarOverlayOnMap map;

    OverlayHideListener(final RadarOverlayOnMap map) {
        this.map = map;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        // The flag is cleared under the map's lock; the view changes are posted to the map
        // handler, since the event may arrive off the UI thread.
        synchronized (this.map.lock) {
            this.map.downloading = false;
        }
        this.map.handler.post(new OverlayHideRunnable(this));
    }
}
