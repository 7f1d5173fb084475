/*
 * On connect it sets bound, stores the LocationService and adds service.locationListener with
 * alwaysNotify set, so a cached last location arrives at once. On disconnect it undoes all three.
 * UpdateService.onDestroy reads bound to decide whether it must remove the listener itself.
 */
package com.pelroria.meteoservislib.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class UpdateConnection implements ServiceConnection {

	private UpdateService service;

	UpdateConnection(final UpdateService service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder obj) {
		service.bound = true;
		final LocationBinder binder = (LocationBinder) obj;
		service.locationService = binder.getService();
		service.locationService.addLocationListener(service.locationListener, true);
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		service.locationService.removeLocationListener(service.locationListener);
		service.bound = false;
		service.locationService = null;
	}

}
