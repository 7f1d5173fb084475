/*
 * On connect it stores the bound LocationService on the owner and adds relayListener with
 * alwaysNotify set. That flag makes the last known location arrive at once even when it came from
 * the cache. It then calls owner.updateLocation(true). On disconnect it removes the listener and
 * clears the reference.
 */
package com.pelroria.meteoservislib.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects WidgetUpdateService to LocationService and registers its relay listener on connect.
 */
final class LocationConnection implements ServiceConnection {

	private WidgetUpdateService owner;

	LocationConnection(final WidgetUpdateService service) {
		owner = service;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		final LocationBinder binder = (LocationBinder) service;
		owner.locationService = binder.getService();
		owner.locationService.addLocationListener(owner.relayListener, true);
		owner.updateLocation(true);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Relies on owner.locationService having been set by onServiceConnected.
		owner.locationService.removeLocationListener(owner.relayListener);
		owner.locationService = null;
	}

}
