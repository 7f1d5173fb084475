/*
 * Location callback that stores each non-null fix as the app's last location and then resets the
 * pager's situation items.
 */
package com.pelroria.meteoservislib.activity;

final class LocationUpdateListener implements com.google.android.gms.location.e {
    private MainActivity act;

    LocationUpdateListener(final MainActivity a) {
        this.act = a;
    }

    @Override public final void a(android.location.Location location) {
        if (location == null) return;
        this.act.app.setLastLocation(location);
        this.act.pagerAdapter.resetSituationItems();
    }
}
