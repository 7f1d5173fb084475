// Stands in for Google Play services' obfuscated com.google.android.gms.a_2 (not served here), a
// name with several roles:
// - the location client of LocationService, here backed by Android's LocationManager (providers
//   gps and network; updates on the main looper);
// - a(PlotSeries): the smoothing of the app's plot curves (Bezier control points);
// - a(Bitmap): the overlay image of a bitmap for the stand-in map.
package com.google.android.gms;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.e;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.pelroria.meteoservislib.plot.DataPoint;
import com.pelroria.meteoservislib.plot.PlotSeries;

public final class a_2 {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager locationManager;

	private final com.google.android.gms.common.b callbacks;

	private boolean connected;

	private LocationListener relay;

	public a_2(Context context, com.google.android.gms.common.b callbacks, com.google.android.gms.common.c failedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	/** Connects, then tells the callbacks. */
	public void b() {
		connected = true;
		callbacks.a();
	}

	/** Disconnects, ending any updates. */
	public void c() {
		if (relay != null) {
			locationManager.removeUpdates(relay);
			relay = null;
		}
		connected = false;
	}

	/** True while connected. */
	public boolean d() {
		return connected;
	}

	/** The newest last known fix of the providers, or null. */
	public Location a() {
		Location best = null;
		for (String provider : PROVIDERS) {
			if (locationManager.getAllProviders().contains(provider)) {
				Location loc = locationManager.getLastKnownLocation(provider);
				if (loc != null && (best == null || loc.getTime() > best.getTime())) {
					best = loc;
				}
			}
		}
		return best;
	}

	/**
	 * Requests updates from the providers, delivered to the listener on the main looper, no more
	 * often than the request's fastest interval.
	 */
	public void a(LocationRequest request, final e listener) {
		if (relay != null) {
			locationManager.removeUpdates(relay);
		}
		relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.a(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : PROVIDERS) {
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, relay, Looper.getMainLooper());
			}
		}
	}

	/**
	 * Fills the series' control lists for a smooth curve through its points (Catmull-Rom turned into
	 * cubic Bezier): entry i of upperControls is the first and entry i of lowerControls the second
	 * control point of the segment from point i to point i + 1. Fewer than two points give two empty
	 * lists.
	 */
	public static void a(PlotSeries s) {
		ArrayList upper = new ArrayList();
		ArrayList lower = new ArrayList();
		int n = s.points.size();
		for (int i = 0; i < n - 1; i++) {
			DataPoint prev = s.pointAt(Math.max(i - 1, 0));
			DataPoint from = s.pointAt(i);
			DataPoint to = s.pointAt(i + 1);
			DataPoint next = s.pointAt(Math.min(i + 2, n - 1));
			upper.add(new DataPoint(
					from.x.doubleValue() + (to.x.doubleValue() - prev.x.doubleValue()) / 6,
					from.y.doubleValue() + (to.y.doubleValue() - prev.y.doubleValue()) / 6));
			lower.add(new DataPoint(
					to.x.doubleValue() - (next.x.doubleValue() - from.x.doubleValue()) / 6,
					to.y.doubleValue() - (next.y.doubleValue() - from.y.doubleValue()) / 6));
		}
		s.upperControls = upper;
		s.lowerControls = lower;
	}

	/** The overlay image of the bitmap. */
	public static BitmapDescriptor a(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
