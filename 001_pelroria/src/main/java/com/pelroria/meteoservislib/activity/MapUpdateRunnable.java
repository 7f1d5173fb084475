/*
 * Reloads the overlay of the map held by its MapUpdateListener when the handler runs it.
 */
package com.pelroria.meteoservislib.activity;

final class MapUpdateRunnable implements java.lang.Runnable {
    private MapUpdateListener listener;

    MapUpdateRunnable(final MapUpdateListener ml) {
        this.listener = ml;
    }

    @Override public final void run() {
        this.listener.map.reloadOverlay();
    }
}
