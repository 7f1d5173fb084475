// Stands in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (not served
// here): the image of a map overlay; it keeps the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	public final Bitmap bitmap;

	public BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
