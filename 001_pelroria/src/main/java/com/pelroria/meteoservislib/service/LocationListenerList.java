/*
 * Keeps two parallel lists, listeners and their alwaysNotify flags, whose indexes must stay
 * aligned, so every add and remove changes both. dispatchLocation stores the location and its
 * cached flag on the LocationService and then calls each listener.
 */
package com.pelroria.meteoservislib.service;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

final class LocationListenerList {

	private LocationService service;
	private List listeners;
	private List alwaysNotifyFlags;

	LocationListenerList(final LocationService service) {
		super();
		this.service = service;
		listeners = new ArrayList<>();
		alwaysNotifyFlags = new ArrayList<>();
	}

	public final void dispatchLocation(final Location loc, final boolean cached) {
		// A null location is ignored entirely, and the previous lastLocation and fromCache stay as
		// they were.
		if (loc != null) {
			service.lastLocation = loc;
			service.fromCache = cached;
			for (int i = 0; i < listeners.size(); i++) {
				final com.google.android.gms.location.e listener = (com.google.android.gms.location.e) listeners.get(i);
				final boolean alwaysNotify = (Boolean) alwaysNotifyFlags.get(i);
				if (listener != null) {
					// A cached location reaches only listeners whose flag is true. A fresh one
					// (cached false) reaches every non-null listener.
					if (alwaysNotify || !cached) {
						listener.a(service.lastLocation);
					}
				}
			}

			// Drop null listener entries
			for (int i = listeners.size() - 1; i >= 0; i--) {
				if (listeners.get(i) == null) {
					listeners.remove(i);
					alwaysNotifyFlags.remove(i);
				}
			}
		}
	}

	/**
	 * The listener must be present. For an absent one, indexOf returns -1 and removing the flag at
	 * -1 throws IndexOutOfBoundsException.
	 */
	public final void removeListener(final com.google.android.gms.location.e listener) {
		final int index = listeners.indexOf(listener);
		listeners.remove(listener);
		alwaysNotifyFlags.remove(index);
	}

	public final void addListener(final com.google.android.gms.location.e listener, final boolean alwaysNotify) {
		listeners.add(listener);
		alwaysNotifyFlags.add(Boolean.valueOf(alwaysNotify));
	}
}
