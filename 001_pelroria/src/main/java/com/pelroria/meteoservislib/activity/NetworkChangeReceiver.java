package com.pelroria.meteoservislib.activity;

final class NetworkChangeReceiver extends android.content.BroadcastReceiver {
    private MainActivity act;

    NetworkChangeReceiver(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onReceive(final android.content.Context context,
            final android.content.Intent intent) {
        // Every connectivity broadcast reloads all pages, whether the network came up or went
        // down.
        this.act.pagerAdapter.refreshSituation();
    }
}
