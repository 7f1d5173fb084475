/*
 * Reloads the radar overlay of the listener's map; AlphaSeekBarListener posts it after each user
 * alpha change.
 */
package com.pelroria.meteoservislib.activity;

final class AlphaUpdateRunnable implements java.lang.Runnable {
    private AlphaSeekBarListener listener;

    AlphaUpdateRunnable(final AlphaSeekBarListener al) {
        this.listener = al;
    }

    @Override public final void run() {
        this.listener.map.reloadOverlay();
    }
}
