/*
 * Clears the pager's progress state for the event value when a source update finishes. Only values
 * 2 to 9 are passed on with false, so 1 and anything outside that range are ignored.
 */
package com.pelroria.meteoservislib.activity;

final class SourceUpdateFinishedListener implements com.pelroria.meteoservislib.event.EventListener {
    private MainActivity act;

    SourceUpdateFinishedListener(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        // The event must be a ValueEvent, or this cast fails.
        com.pelroria.meteoservislib.event.ValueEvent ve =
                (com.pelroria.meteoservislib.event.ValueEvent)event;
        int value = ve.getValue();
        if (value!=1) {
            if (value>=2 && value<=9) {
                this.act.pagerAdapter.setSituationProgress(value, false);
            }
        }
    }
}
