/*
 * Runnable that reloads the radar overlay of the map given to its constructor.
 */
package com.pelroria.meteoservislib.activity;

final class RefreshMapRunnable implements java.lang.Runnable {
    private RadarOverlayOnMap map;

    RefreshMapRunnable(final RadarOverlayOnMap radarMap) {
        this.map = radarMap;
    }

    @Override public final void run() {
        this.map.reloadOverlay();
    }
}
