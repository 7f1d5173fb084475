// Stands in for Google Play services' com.google.android.gms.maps.model.GroundOverlayOptions (not
// served here): image, bounds and transparency of a ground overlay to add; each setter returns this.
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	public BitmapDescriptor image;

	public LatLngBounds bounds;

	/** 0 = opaque, 1 = fully transparent. */
	public float transparency;

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	/** Sets the transparency. */
	public GroundOverlayOptions a(float transparency) {
		this.transparency = transparency;
		return this;
	}
}
