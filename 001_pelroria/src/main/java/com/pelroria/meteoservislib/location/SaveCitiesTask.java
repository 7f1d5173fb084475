/*
 * Runs CityManager.saveCities on an AsyncTask background thread, discarding any exception and
 * returning null.
 */
package com.pelroria.meteoservislib.location;

import android.os.AsyncTask;

final class SaveCitiesTask extends AsyncTask {

	private CityManager manager;

	SaveCitiesTask(CityManager m) {
		super();
		manager = m;
	}

	private Void saveInBackground() {
		try {
			manager.saveCities();
		} catch (Exception ex) {
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return saveInBackground();
	}

}
