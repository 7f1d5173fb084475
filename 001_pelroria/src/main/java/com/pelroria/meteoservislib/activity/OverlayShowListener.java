package com.pelroria.meteoservislib.activity;

final class OverlayShowListener implements com.pelroria.meteoservislib.event.EventListener {
    private RadarOverlayOnMap map;

    OverlayShowListener(final RadarOverlayOnMap map) {
        this.map = map;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        // The flag is set under the map's lock; the view changes below run outside it.
        synchronized (this.map.lock) {
            this.map.overlayActive = true;
        }
        // Controls and refresh stay disabled until OverlayHideListener enables them again.
        this.map.controller.disableControls();
        this.map.controller.disableRefreshButton();
        this.map.progressLayout.setVisibility(android.view.View.VISIBLE);
    }
}
