package com.pelroria.meteoservislib;

/**
 * Edition constants compared with MeteoservisApplication.getPageCount(), and pageCount, the value
 * of this build. Lite is the limited edition: it reads tvDay1 in the tamper check, shows the edition
 * note (ConfigData, graph page) and the 850 hPa menu item. LICENSED and STATE_UNINITIALISED are
 * never this build's value, so the licence check always runs.
 */
public final class AppState {
    public static final int STATE_UNINITIALISED = 0;
    public static final int LITE = 1;
    /**
     * LIMITED_EDITION and READY both equal LITE, so comparing with any of the three gives the same
     * result.
     */
    public static final int LIMITED_EDITION = LITE;
    // the graph page offers the 850 hPa temperature series
    public static final int READY = LITE;
    // widget settings limited to 3 icons, header and icon count fixed
    public static final int STANDARD = 2;
    // no "automatic location" entry among the favourite cities
    public static final int NO_AUTO_LOCATION = 3;
    // no licence check on resume
    public static final int LICENSED = 4;

    // this build: lite
    public static final int pageCount = LITE;

    /**
     * Holds constants only and is never instantiated.
     */
    private AppState() {
    }
}
