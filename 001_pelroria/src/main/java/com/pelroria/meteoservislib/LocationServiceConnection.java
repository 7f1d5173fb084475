/*
 * Tracks the application's binding to the location service. On connect it takes the service from
 * the binder, sets the bound flag and registers the application's location listener with it. On
 * disconnect it clears the flag, unregisters that listener and drops the service reference.
 */
package com.pelroria.meteoservislib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelroria.meteoservislib.service.LocationBinder;

final class LocationServiceConnection implements ServiceConnection {
    private MeteoservisApplication app;
    LocationServiceConnection(MeteoservisApplication application) {
        this.app = application;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder iBinder) {
        LocationBinder binder = (LocationBinder) iBinder;
        app.serviceBound = true;
        app.locationService = binder.getService();
        app.locationService.addLocationListener(app.locationListener, true);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        app.serviceBound = false;
        // The listener is removed while the reference is still set, because removal goes through
        // the service.
        app.locationService.removeLocationListener(app.locationListener);
        app.locationService = null;
    }
}
