/*
 * Maps latitude and longitude inside a fixed box onto pixel coordinates of an image of given size.
 * Longitude is scaled linearly and latitude through the Mercator formula.
 */
package com.pelroria.meteoservislib.model;

import com.google.android.gms.maps.model.LatLng;

public final class MercatorProjection {

	private double north, south, east, west;
	private double mercatorNorth, mercatorSouth;

	public MercatorProjection(double latTop, double lngLeft, double latBottom,
			double lngRight) {
		north = latTop;
		south = latBottom;
		west = lngLeft;
		east = lngRight;

		mercatorNorth = mercatorY(north);
		mercatorSouth = mercatorY(south);
	}

	private static double mercatorY(double lat) {
		// Mercator y of a latitude in degrees, ln(tan(pi/4 + lat/2)) with lat in radians; latitude
		// 0 gives ln(tan(pi/4)) = 0, and values grow toward the poles.
		return Math.log(Math.tan(Math.PI / 4 + 0.5 * lat / 180.0 * Math.PI));
	}

	public int latToY(double lat, int sizeY) {
		// Scales between mercatorNorth (y = 0) and mercatorSouth (y = sizeY), so latitude equal to
		// north gives 0 and to south gives sizeY; the cast truncates toward zero.
		return (int) (sizeY * (mercatorY(lat) - mercatorNorth) / (mercatorSouth - mercatorNorth));
	}

	public int lngToX(double lng, int sizeX) {
		return (int) (sizeX * (lng - west) / (east - west));
	}
	
	public LatLng getNorthEast() {
		return new LatLng(north, east);
	}
	
	
	public LatLng getSouthWest() {
		return new LatLng(south, west);
	}
	
	/**
	 * Bounds are strict, so a point exactly on an edge counts as outside.
	 */
	public boolean contains(LatLng loc) {
		boolean result = false;
		if ((loc.latitude < north && loc.latitude > south)
				&& (loc.longitude > west && loc.longitude < east)) {
			result = true;
		}
		return result;
	}

}
