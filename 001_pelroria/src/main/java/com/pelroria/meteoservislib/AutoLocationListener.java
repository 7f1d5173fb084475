/*
 * Receives location updates through the single-method location callback, stores each one on the
 * application and asks it to refresh widgets. When the auto_location preference is on and a
 * location is present, it also selects the city nearest to that position.
 */
package com.pelroria.meteoservislib;

import android.location.Location;

import com.google.android.gms.location.e;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;

final class AutoLocationListener implements e {
    private MeteoservisApplication app;
    AutoLocationListener(MeteoservisApplication application) {
        this.app = application;
    }

    @Override
    public final void a(Location location) {
        // The preference is read on every update, so switching auto_location takes effect without
        // registering the listener again.
        boolean isAutoLocation = PrefsHelper.getBoolean2("auto_location",
                PrefsHelper.FALSE.booleanValue(), app);
        app.currentLocation = location;
        app.notifyWidget("UPDATE_WIDGET");
        if (isAutoLocation) {
            if (location != null) {
                City city = app.cityManager.findNearestCity(location.getLatitude(), location.getLongitude());
                app.cityManager.setSelectedCity(city);
            }
        }
    }
}
