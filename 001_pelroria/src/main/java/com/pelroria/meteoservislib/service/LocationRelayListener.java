/*
 * Copies each non-null Location passed to a into the owning WidgetUpdateService's app through
 * setLastLocation, and skips it while owner.app is null.
 */
package com.pelroria.meteoservislib.service;

import android.location.Location;

class LocationRelayListener implements com.google.android.gms.location.e {

	private WidgetUpdateService owner;

	LocationRelayListener(final WidgetUpdateService service) {
		owner = service;
	}

	@Override
	public final void a(final Location loc) {
		if (loc != null) {
			if (owner.app != null) {
				owner.app.setLastLocation(loc);
			}
		}
	}

}
