/*
 * Event listener that refreshes the main activity's location subtitle on every event it receives,
 * whatever its content.
 */
package com.pelroria.meteoservislib.activity;

final class CityChangedListener implements com.pelroria.meteoservislib.event.EventListener {
    private MainActivity act;

    CityChangedListener(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        this.act.refreshLocationSubtitle();
    }
}
