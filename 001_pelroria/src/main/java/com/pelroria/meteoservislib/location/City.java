/*
 * Holds one city built either from a semicolon-separated line or from explicit values, keeping
 * coordinates in degrees.
 */
package com.pelroria.meteoservislib.location;

public final class City {
	public String key;
	public String name;
	public double latitude;
	public double longitude;
	public int correction;
	public boolean isAuto;

	/**
	 * Defaults are set first because a parse failure ends the try block and leaves the later
	 * fields untouched; "CZ;Praha;50080000;14470000" gives latitude 50.08, longitude 14.47 and
	 * correction 0.
	 */
	public City(String line) {
		name = "---";
		latitude = 0.0;
		longitude = 0.0;
		correction = 0;
		isAuto = false;
		String[] tokens = line.split(";");
		int tokenCount = tokens.length;
		try {
			key = tokens[0];
			name = tokens[1];
			latitude = Double.parseDouble(tokens[2]) / 1000000D;
			longitude = Double.parseDouble(tokens[3]) / 1000000D;
			if (tokenCount > 4) {
				correction = Integer.parseInt(tokens[4]);
			}
		} catch (Exception e) { }
	}

	public City(String key, String name, double lat, double lng, int corr) {
		latitude = lat;
		longitude = lng;
		correction = corr;
		isAuto = false;
		this.key = key;
		this.name = name;
	}

	/**
	 * The key is derived from the coordinates through GeoGrid.formatKey, not read from the key
	 * field.
	 */
	public final String getKey() {
		return GeoGrid.formatKey(latitude, longitude);
	}
}
