/*
 * Event listener that shows the main activity's progress indicator on each event;
 * HideProgressListener hides it again.
 */
package com.pelroria.meteoservislib.activity;

final class ShowProgressListener implements com.pelroria.meteoservislib.event.EventListener {
    private MainActivity act;

    ShowProgressListener(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        this.act.updateProgressIndicator(true);
    }
}
