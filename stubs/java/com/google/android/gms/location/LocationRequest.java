// Stands in for Google Play services' com.google.android.gms.location.LocationRequest (not served
// here): the interval, fastest interval (both in ms) and priority of a request for location updates.
package com.google.android.gms.location;

public final class LocationRequest {

	private long interval = 3600000L;

	private long fastestInterval = 600000L;

	private int priority = 102;

	/** A new request. */
	public static LocationRequest a() {
		return new LocationRequest();
	}

	/** Sets the interval. */
	public LocationRequest a(long millis) {
		interval = millis;
		return this;
	}

	/** Sets the fastest interval. */
	public LocationRequest b(long millis) {
		fastestInterval = millis;
		return this;
	}

	/** Sets the priority. */
	public LocationRequest a(int value) {
		priority = value;
		return this;
	}

	public long getInterval() {
		return interval;
	}

	public long getFastestInterval() {
		return fastestInterval;
	}

	public int getPriority() {
		return priority;
	}
}
