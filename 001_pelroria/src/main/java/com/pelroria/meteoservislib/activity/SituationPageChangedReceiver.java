package com.pelroria.meteoservislib.activity;

/**
 * Runs on the main thread unless registered with a handler, so the pager adapter is updated there.
 */
final class SituationPageChangedReceiver extends android.content.BroadcastReceiver {
    private MainActivity act;

    SituationPageChangedReceiver(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onReceive(final android.content.Context context,
            final android.content.Intent intent) {
        // Every page-change broadcast reloads the current situation page, whatever the change.
        this.act.pagerAdapter.refreshSituation();
    }
}
