package com.pelroria.meteoservislib.activity;

final class OverlayHideListener implements com.pelroria.meteoservislib.event.EventListener {
    private RadarOverlayOnMap map;

    OverlayHideListener(final RadarOverlayOnMap map) {
        this.map = map;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        // The flag is cleared under the map's lock; the view changes below run outside it.
        synchronized (this.map.lock) {
            this.map.overlayActive = false;
        }
        // Re-enables what OverlayShowListener disabled.
        this.map.controller.enableControls();
        this.map.controller.enableRefreshButton();
        this.map.progressLayout.setVisibility(android.view.View.INVISIBLE);
    }
}
