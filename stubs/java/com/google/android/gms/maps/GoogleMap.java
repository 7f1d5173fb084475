// Stands in for Google Play services' com.google.android.gms.maps.GoogleMap (not served here): a map
// that draws nothing and keeps what it is given (UI settings, map type, the a(boolean) flag, the
// camera and its ground overlays).
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

public final class GoogleMap {

	private final UiSettings uiSettings = new UiSettings();

	public int mapType = 1;

	/** The flag set by a(boolean). */
	public boolean a;

	public CameraUpdate camera;

	/** The overlays added and not removed, in the order added. */
	public final List<GroundOverlay> overlays = new ArrayList<GroundOverlay>();

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void a(boolean enabled) {
		a = enabled;
	}

	/** Moves the camera. */
	public void a(CameraUpdate update) {
		camera = update;
	}

	public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(this, options);
		overlays.add(overlay);
		return overlay;
	}
}
