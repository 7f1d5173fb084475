// Stands in for Google Play services' com.google.android.gms.location.LocationRequest (not served
// here): a request for location updates. It keeps only the fastest interval (in ms), the one the
// stand-in client uses; the interval and the priority are accepted and not kept.
package com.google.android.gms.location;

public final class LocationRequest {

	private long fastestInterval = 600000L;

	/** A new request. */
	public static LocationRequest a() {
		return new LocationRequest();
	}

	/** Sets the interval: not kept. */
	public LocationRequest a(long millis) {
		return this;
	}

	/** Sets the fastest interval. */
	public LocationRequest b(long millis) {
		fastestInterval = millis;
		return this;
	}

	/** Sets the priority: not kept. */
	public LocationRequest a(int value) {
		return this;
	}

	public long getFastestInterval() {
		return fastestInterval;
	}
}
