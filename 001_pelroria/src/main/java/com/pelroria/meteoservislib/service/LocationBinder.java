/*
 * Returned from LocationService.onBind so that clients in the same process can reach the service
 * object directly through getService().
 */
package com.pelroria.meteoservislib.service;

import android.os.Binder;

public final class LocationBinder extends Binder {

	final LocationService service;

	public LocationBinder(final LocationService service) {
		super();
		this.service = service;
	}

	public final LocationService getService() {
		return service;
	}
}
