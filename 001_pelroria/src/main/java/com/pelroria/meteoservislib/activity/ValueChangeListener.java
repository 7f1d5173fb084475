/*
 * Event listener that passes the value of each ValueEvent to the pager adapter's updateFragment.
 * The event must be a ValueEvent, or the cast fails.
 */
package com.pelroria.meteoservislib.activity;

final class ValueChangeListener implements com.pelroria.meteoservislib.event.EventListener {
    private MainActivity act;

    ValueChangeListener(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onEvent(com.pelroria.meteoservislib.event.Event event) {
        com.pelroria.meteoservislib.event.ValueEvent ve =
                (com.pelroria.meteoservislib.event.ValueEvent)event;
        this.act.pagerAdapter.updateFragment(ve.getValue());
    }
}
