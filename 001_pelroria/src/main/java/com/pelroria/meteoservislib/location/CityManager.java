/*
 * Owns the city list loaded from the private file cities.dat, an index of those cities by
 * coordinate key, the selected city and the favourites string kept in preferences. The constructor
 * loads the file and then restores the saved selection. setSelectedCity persists a change and
 * posts a city_changed LocationEvent through this EventBus. Favourites are stored as keys that are
 * each followed by a semicolon, and saveCities writes the list back in the line format that City
 * parses.
 */
package com.pelroria.meteoservislib.location;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.event.EventBus;
import com.pelroria.meteoservislib.event.LocationEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;

public final class CityManager extends EventBus {

	private MeteoservisApplication app;
	/**
	 * Every city read stays in this list even when keys repeat; cityByKey then holds the last city
	 * read for that key.
	 */
	private ArrayList cities;
	private Hashtable cityByKey;
	private City defaultCity;
	private City selectedCity;
	/**
	 * Guards selectedCity between setSelectedCity and getSelectedCity.
	 */
	private Object lock = new Object();

	public CityManager(MeteoservisApplication context) {
		selectedCity = null;
		app = context;
		cities = new ArrayList();
		cityByKey = new Hashtable();

		// Fallback city at latitude 50.08 and longitude 14.47, written in the same millionths
		// format as the file.
		defaultCity = new City("CZ;Praha;50080000;14470000");

		loadCities();

		String savedID = PrefsHelper.getString2("sel_city_id", "", context);
		// An empty or unknown saved key gives null, so no city is selected.
		selectedCity = findCityByKey(savedID);
	}

	private City findCityByKey(String key) {
		City city = null;
		try {
			city = (City) cityByKey.get(key);
		} catch (Exception ex) { }

		return city;
	}

	public static void writeCitiesFile(Context context, String content)
			throws IOException {
		// MODE_PRIVATE replaces any earlier file, and loadCities reads it back from getFilesDir.
		FileOutputStream outStream = context.openFileOutput("cities.dat", Context.MODE_PRIVATE);
		try {
			outStream.write(content.getBytes());
			outStream.flush();
		} finally {
			outStream.close();
		}
	}

	/**
	 * Linear scan with GeoGrid.distance on raw degrees. It returns null for an empty list, and
	 * among equally near cities the first one wins because only a strictly smaller distance
	 * replaces the current best.
	 */
	public final City findNearestCity(double lat, double lng) {
		City nearest = null;
		LatLng point = new LatLng(lat, lng);

		double min = -1;
		for (int i = 0; i < cities.size(); i++) {
			City city = (City) cities.get(i);
			LatLng cpoint = new LatLng(city.latitude, city.longitude);
			double distance = GeoGrid.distance(point, cpoint);
			if (min == -1 || min > distance) {
				min = distance;
				nearest = city;
			}
		}

		return nearest;
	}

	public final void addFavorite(City city) {
		String cities = PrefsHelper.getString2("fav_cities", "", app);

		// The leading ";" lets the first key match as ";key;". With "50081447;" already stored,
		// adding the city keyed 50081447 leaves the string unchanged.
		if (!(";" + cities).contains(";" + city.getKey() + ";")) {
			cities += city.getKey() + ";";
		}

		PrefsHelper.putString("fav_cities", cities, app);

	}

	public final void removeFavorite(City city) {
		String cities = PrefsHelper.getString2("fav_cities", "", app);

		if ((";" + cities).contains(";" + city.getKey() + ";")) {
			// The leading ";" is added only for matching and removed again by substring(1), so
			// "12345678;50081447;" becomes "12345678;".
			cities = (";" + cities).replace(";" + city.getKey() + ";", ";").substring(1);
		}

		PrefsHelper.putString("fav_cities", cities, app);
	}

	public final ArrayList getCities() {
		return cities;
	}

	public final void setSelectedCity(City city) {
		synchronized (lock) {
			if (selectedCity != city) {
				selectedCity = city;

				if (selectedCity != null) {
					PrefsHelper.putString("sel_city_id", selectedCity.getKey(), app);
				} else {
					PrefsHelper.putString("sel_city_id", "", app);
				}

				// The event is posted while the lock is still held, and only when the reference
				// changes, so reselecting the same city posts nothing.
				LocationEvent event = new LocationEvent("city_changed", selectedCity);
				postEvent(event);
			}
		}
	}

	public final ArrayList getFavoriteCities() {
		String favCities = PrefsHelper.getString2("fav_cities", "", app);
		String[] citiesArr = favCities.split(";");
		ArrayList result = new ArrayList();

		// Unless the app reports NO_AUTO_LOCATION, a synthetic entry with isAuto set heads the
		// list.
		if (app.getPageCount() != AppState.NO_AUTO_LOCATION) {
			City autoLocation = new City("", "Automatická lokace", 0.0, 0.0,
					0);
			autoLocation.isAuto = true;
			result.add(autoLocation);
		}

		for (int i = 0; i < citiesArr.length; i++) {
			// Keys with no loaded city are skipped, including the single empty token that an empty
			// favourites string splits into.
			City city = findCityByKey(citiesArr[i]);

			if (city != null) {
				result.add(city);
			}
		}

		return result;
	}

	public final City getDefaultCity() {
		return defaultCity;
	}

	public final City getSelectedCity() {
		app.verifyLicense();

		synchronized (lock) {
			return selectedCity;
		}
	}

	/**
	 * Appends to the current list and map without clearing them first.
	 */
	public final void loadCities() {
		try {
			File citiesFile = new File(app.getFilesDir(), "cities.dat");
			FileInputStream inStream = new FileInputStream(citiesFile);
			InputStreamReader isr = new InputStreamReader(inStream, "UTF8");
			BufferedReader reader = new BufferedReader(isr, 8000);
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					City city = new City(line);
					cities.add(city);
					cityByKey.put(city.getKey(), city);
				}
			} finally {
				reader.close();
				isr.close();
				inStream.close();
			}
		} catch (FileNotFoundException ex) {
			// a missing file leaves the city list empty
		} catch (Exception ex) {
			// Any other error, such as an IOException, is rethrown unchanged even though the
			// method declares no checked exception.
			throw CityManager.<RuntimeException>sneakyThrow(ex);
		}
	}

	public final void saveCities() throws IOException {
		String content = "";
		for (int i = 0; i < cities.size(); i++) {
			City city = (City) cities.get(i);
			// Coordinates are converted back to millionths of a degree, truncated toward zero, to
			// match the division in City's line constructor.
			long lat = (long) (1000000.0 * city.latitude);
			long lng = (long) (1000000.0 * city.longitude);
			content += String.format("%s;%s;%d;%d;%d\n", new Object[] { city.key,
					city.name, Long.valueOf(lat), Long.valueOf(lng),
					Integer.valueOf(city.correction) });
		}
		writeCitiesFile(app, content);
	}

	public final void saveCitiesAsync() {
		// saveCities runs on a background thread, and any error it throws there is dropped.
		new SaveCitiesTask(this).execute(new Void[0]);
	}

	public final int getCityCount() {
		return cities.size();
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
