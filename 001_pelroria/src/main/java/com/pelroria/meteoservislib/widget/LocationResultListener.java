/*
 * Handles a location result for the city list dialog: it stops listening and unbinds, looks up the
 * nearest known city, then either makes that city a selected favorite or shows a not-found toast,
 * and in both cases closes the searching progress dialog.
 */
package com.pelroria.meteoservislib.widget;

import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.service.LocationService;
import com.pelroria.meteoservislite.R;

final class LocationResultListener implements com.google.android.gms.location.e
{
	private CityListDialog fragment;
	LocationResultListener(CityListDialog fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void a(Location currentLocation)
	{
		// Stopping and unbinding first means each search ends after its first result.
		fragment.locationService.removeLocationListener(fragment.locationCallback);
		fragment.context.unbindService(fragment.serviceConnection);

		LatLng latLng = LocationService.toLatLng(currentLocation);
		City city = latLng != null ? fragment.app.cityManager.findNearestCity(latLng.latitude, latLng.longitude) : null;
		if (city != null)
		{
			// Choosing a city here turns off the auto_location preference before the city becomes
			// favorite and selected.
			PrefsHelper.putBoolean("auto_location", false, fragment.context);
			fragment.app.cityManager.addFavorite(city);
			fragment.app.cityManager.setSelectedCity(city);
			fragment.app.updateLocationService();
			fragment.dismiss();
		}
		else
		{
			String notFound = fragment.context.getResources().getString(R.string.lbl_cannot_find_location);
			Toast.makeText(fragment.context, notFound, 1500).show();
		}
		if (fragment.searchDialog != null)
		{
			if (fragment.searchDialog.isShowing())
				fragment.searchDialog.dismiss();
			fragment.searchDialog = null;
		}
	}
}
