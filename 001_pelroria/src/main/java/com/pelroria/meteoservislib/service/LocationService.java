/*
 * Binds clients and holds locationClient, passing every location it gets to the listeners kept in
 * a LocationListenerList. onCreate creates locationClient only when
 * com.google.android.gms.common.e.a(this) returns 0. Otherwise no location ever arrives, and
 * onDestroy skips the client. a() dispatches the client's current location as cached and then
 * registers this service for further locations. a(Location) dispatches as not cached and asks the
 * app to refresh widgets.
 */
package com.pelroria.meteoservislib.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;
import com.pelroria.meteoservislib.MeteoservisApplication;

public class LocationService
		extends Service
		implements com.google.android.gms.common.b,
		com.google.android.gms.common.c, com.google.android.gms.location.e {

	/**
	 * Starts true, so until the first fresh location only alwaysNotify listeners are replayed the
	 * stored location.
	 */
	boolean fromCache = true;
	private final IBinder binder = new LocationBinder(this);

	private MeteoservisApplication app;

	private LocationListenerList listeners;
	Location lastLocation;

	private com.google.android.gms.a_2 locationClient;

	/**
	 * Returns null for a null location instead of throwing.
	 */
	public static LatLng toLatLng(final Location location) {
		if (location != null) {
			return new LatLng(location.getLatitude(), location.getLongitude());
		}
		return null;
	}

	@Override
	public final void a() {
		Log.i("LocationManager", "Connected");
		lastLocation = locationClient.a();
		fromCache = true;
		// dispatchLocation ignores null, so when the client has no location yet, nothing is stored
		// or sent.
		listeners.dispatchLocation(lastLocation, true);

		final LocationRequest mLocationRequest = LocationRequest.a();
		mLocationRequest.a(300000L); // Update location every 5 minutes
		mLocationRequest.b(60000L); // But no more often than one minute
		mLocationRequest.a(102);

		locationClient.a(mLocationRequest, this); // Request for updates
	}

	@Override
	public final void a(final Location loc) {
		// notifyWidget is called even when loc is null and the dispatch did nothing.
		listeners.dispatchLocation(loc, false);
		if (app != null) {
			app.notifyWidget("UPDATE_WIDGET");
		}
	}

	public final void removeLocationListener(final com.google.android.gms.location.e listener) {
		listeners.removeListener(listener);
	}

	/**
	 * A new listener is handed the stored location right away, by the same rule dispatchLocation
	 * uses. For example, with lastLocation from cache, a listener added with alwaysNotify true
	 * gets it and one added with false does not.
	 */
	public final void addLocationListener(final com.google.android.gms.location.e listener, final boolean alwaysNotify) {
		listeners.addListener(listener, alwaysNotify);
		if (lastLocation != null) {
			if (alwaysNotify || !fromCache) {
				listener.a(lastLocation);
			}
		}
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = (MeteoservisApplication) getApplication();
		listeners = new LocationListenerList(this);

		final int resultCode = com.google.android.gms.common.e.a(this);
		// On any other result code, locationClient stays null.
		if (resultCode == 0) {
			locationClient = new com.google.android.gms.a_2(this, this, this);
			locationClient.b();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the case where onCreate never created the client. c() is called
		// only when d() returns true.
		if (locationClient != null){
			if (locationClient.d()) {
				locationClient.c();
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startID) {
		// Indicate that service is not stopped
		return START_STICKY;
	}

}
