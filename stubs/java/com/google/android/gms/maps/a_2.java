// Stands in for Google Play services' obfuscated com.google.android.gms.maps.a_2 (not served here):
// the camera update factory and the maps initializer.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public final class a_2 {

	private a_2() {
	}

	/** A camera move to the target at the zoom level. */
	public static CameraUpdate a(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}

	/** Initialises the maps; the stand-in renderer needs no set-up. */
	public static void a(Context context) {
	}
}
