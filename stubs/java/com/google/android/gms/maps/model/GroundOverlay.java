// Stands in for Google Play services' com.google.android.gms.maps.model.GroundOverlay (not served
// here): an overlay on the stand-in GoogleMap; it keeps its image, bounds and transparency.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {

	private final GoogleMap map;

	public BitmapDescriptor image;

	public LatLngBounds bounds;

	/** 0 = opaque, 1 = fully transparent. */
	public float transparency;

	public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
		this.map = map;
		this.image = options.image;
		this.bounds = options.bounds;
		this.transparency = options.transparency;
	}

	/** Sets the transparency. */
	public void a(float transparency) {
		this.transparency = transparency;
	}

	public void setImage(BitmapDescriptor image) {
		this.image = image;
	}

	/** Takes the overlay off its map. */
	public void remove() {
		map.overlays.remove(this);
	}
}
