/*
 * Connects the main activity to the location service. On connect it takes the service from the
 * binder and registers the activity's location listener. On disconnect it unregisters that
 * listener and clears the reference.
 */
package com.pelroria.meteoservislib.activity;

final class LocationServiceConnection implements android.content.ServiceConnection {
    private MainActivity act;

    LocationServiceConnection(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onServiceConnected(android.content.ComponentName name,
                                                   android.os.IBinder service) {
        // The binder the service returns must be a LocationBinder, or this cast fails.
        com.pelroria.meteoservislib.service.LocationBinder binder = (com.pelroria.meteoservislib.service.LocationBinder)service;
        this.act.locationService = binder.getService();
        this.act.locationService.addLocationListener(this.act.locationListener, true);
    }

    @Override public final void onServiceDisconnected(android.content.ComponentName name) {
        this.act.locationService.removeLocationListener(this.act.locationListener);
        // The reference is cleared only after the listener is removed, because the removal still
        // needs the service.
        this.act.locationService = null;
    }
}
