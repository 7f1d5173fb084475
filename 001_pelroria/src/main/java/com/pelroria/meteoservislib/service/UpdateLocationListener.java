/*
 * Stores each non-null Location passed to a on the UpdateService's app through setLastLocation.
 */
package com.pelroria.meteoservislib.service;

import android.location.Location;

final class UpdateLocationListener implements com.google.android.gms.location.e {

	private UpdateService service;

	UpdateLocationListener(final UpdateService service) {
		this.service = service;
	}

	@Override
	public final void a(final Location loc) {
		if (loc != null) {
			service.app.setLastLocation(loc);
		}
	}

}
