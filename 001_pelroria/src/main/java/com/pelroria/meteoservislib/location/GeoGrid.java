/*
 * Loads grid points from the raw gfsgrid resource and maps a city to the key of its nearest grid
 * point. Each resource line holds a latitude and a longitude in millionths of a degree. formatKey
 * builds the key, and City.getKey uses the same format.
 */
package com.pelroria.meteoservislib.location;

import com.google.android.gms.maps.model.LatLng;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislite.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public final class GeoGrid {

	private MeteoservisApplication context;
	private ArrayList gridPoints;

	public GeoGrid(MeteoservisApplication context) {
		this.context = context;
		gridPoints = new ArrayList();
		loadGrid();
	}

	/**
	 * Plain Euclidean distance in degrees, with no curvature or longitude scaling, so it only
	 * ranks candidates; differences of 3 and 4 degrees give 5.
	 */
	public static double distance(LatLng one, LatLng two) {
		double dlat = Math.abs(one.latitude - two.latitude);
		double dlng = Math.abs(one.longitude - two.longitude);
		return Math.sqrt(Math.pow(dlat, 2D) + Math.pow(dlng, 2D));
	}

	public static String formatKey(double lat, double lng) {
		// Keeps the first four characters of each coordinate written in millionths, so 50.08 and
		// 14.47 give "5008" + "1447" = "50081447". For a negative coordinate, the minus sign
		// counts as one of those four characters.
		int latInt = (int) (1000000D * lat);
		int lngInt = (int) (1000000D * lng);
		String latStr = Integer.toString(latInt).substring(0, 4);
		String lngStr = Integer.toString(lngInt).substring(0, 4);
		return latStr + lngStr;
	}

	private void loadGrid() {
		InputStream inStream = context.getResources().openRawResource(
				R.raw.gfsgrid);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		int data;

		try {
			data = inStream.read();
			while (data != -1) {
				bos.write(data);
				data = inStream.read();
			}
			inStream.close();

			String rawData = bos.toString();
			// Lines must end in CRLF, and a parse error stops loading while keeping the points
			// read so far.
			String[] lines = rawData.split("\r\n");
			for (String line : lines) {
				String[] tokens = line.split(";");
				double lat = Integer.parseInt(tokens[0]) / 1000000D;
				double lng = Integer.parseInt(tokens[1]) / 1000000D;
				LatLng gridPoint = new LatLng(lat, lng);
				gridPoints.add(gridPoint);
			}
		} catch (Exception ex) { }
	}

	public final String findNearestGridKey(City city) {
		String result = "";

		if (city != null) {
			LatLng point = new LatLng(city.latitude, city.longitude);
			LatLng nearest = null;

			double min = -1;
			for (Iterator iterator = gridPoints.iterator(); iterator.hasNext();) {
				LatLng gridPoint = (LatLng) iterator.next();
				double distance = distance(point, gridPoint);
				if (min == -1 || min > distance) {
					min = distance;
					nearest = gridPoint;
				}
			}

			// The result stays "" when the city is null or no grid points were loaded.
			if (nearest != null) {
				result = formatKey(nearest.latitude, nearest.longitude);
			}
		}

		return result;
	}
}
