package com.pelroria.meteoservislib.activity;

final class OverlayShowRunnable implements java.lang.Runnable {
    private OverlayShowListener listener;

    OverlayShowRunnable(final OverlayShowListener sl) {
        this.listener = sl;
    }

    /**
     * On the UI thread: controls stay disabled and the progress shown until OverlayHideRunnable.
     */
    @Override public final void run() {
        this.listener.map.controller.disableControls();
        this.listener.map.controller.showProgress();
        // Undoes the INVISIBLE set by OverlayHideRunnable; both states keep the layout's space.
        this.listener.map.progressLayout.setVisibility(android.view.View.VISIBLE);
    }
}
