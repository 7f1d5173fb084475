/*
 * Event listener that hides the main activity's progress indicator on each event;
 * ShowProgressListener is its counterpart.
 */
package com.pelroria.meteoservislib.activity;

final class HideProgressListener implements com.pelroria.meteoservislib.event.EventListener {
    private MainActivity act;

    HideProgressListener(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        this.act.updateProgressIndicator(false);
    }
}
