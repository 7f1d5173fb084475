/*
 * Holds its OverlayHideListener and, when run, ends the map's busy state: controls back on,
 * progress hidden and the progress layout made invisible.
 */
package com.pelroria.meteoservislib.activity;

final class OverlayHideRunnable implements java.lang.Runnable {
    private OverlayHideListener listener;

    OverlayHideRunnable(final OverlayHideListener hl) {
        this.listener = hl;
    }

    /**
     * On the UI thread: re-enables what OverlayShowRunnable disabled.
     */
    @Override public final void run() {
        this.listener.map.controller.enableControls();
        this.listener.map.controller.hideProgress();
        this.listener.map.progressLayout.setVisibility(android.view.View.INVISIBLE);
    }
}
