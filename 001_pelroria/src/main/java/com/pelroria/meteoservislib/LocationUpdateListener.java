/*
 * Stores each delivered location on the application and asks it to refresh widgets, without
 * changing the selected city.
 */
package com.pelroria.meteoservislib;

import android.location.Location;

import com.google.android.gms.location.e;

final class LocationUpdateListener implements e {
    private MeteoservisApplication app;
    LocationUpdateListener(MeteoservisApplication application) {
        this.app = application;
    }

    @Override
    public final void a(Location location) {
        app.currentLocation = location;
        app.notifyWidget("UPDATE_WIDGET");
    }
}
