/*
 * Shows the favorite cities in a single-choice list, with one button that opens the CityList
 * activity and one that looks up the current position. Its package-private fields are shared state
 * for the helper listeners: LocateClickListener shows searchDialog and binds LocationService
 * through serviceConnection, LocationServiceConnection stores locationService and registers
 * locationCallback, and LocationResultListener unregisters, unbinds and adds the nearest city. A
 * tapped row goes to CityItemClickListener, which selects it in cityAdapter.
 */
package com.pelroria.meteoservislib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.location.FavoriteCityAdapter;
import com.pelroria.meteoservislib.service.LocationService;
import com.pelroria.meteoservislite.R;

public final class CityListDialog extends DialogFragment
{
	/**
	 * Set only by the two-argument constructor, so it stays null when the system rebuilds the
	 * fragment through the empty constructor.
	 */
	Context context;
	ProgressDialog searchDialog;
	private ListView cityList;
	FavoriteCityAdapter cityAdapter;
	MeteoservisApplication app;
	private AdapterView.OnItemClickListener itemClickListener;
	LocationService locationService;
	ServiceConnection serviceConnection;
	/**
	 * Holds the LocationResultListener; this same instance is passed to both addLocationListener
	 * and removeLocationListener.
	 */
	com.google.android.gms.location.e locationCallback;

	public CityListDialog()
	{
	}

	/**
	 * Wires the helper listeners to this instance and caches the application object;
	 * onCreateDialog and the listeners read context and app from these fields.
	 */
	public CityListDialog(Context context)
	{
		itemClickListener = new CityItemClickListener(this);
		serviceConnection = new LocationServiceConnection(this);
		locationCallback = new LocationResultListener(this);

		this.context = context;
		app = (MeteoservisApplication)context.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Recreated by the system, the dialog has lost what it was opened with, so it closes.
		if (context == null)
		{
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		app = (MeteoservisApplication)context.getApplicationContext();
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_fav_city_list, null);

		alertDialogBuilder
			.setView(dialogView)
			.setNegativeButton(R.string.lbl_add_location, new AddCityClickListener(this))
			.setPositiveButton(R.string.lbl_add_current_location, new LocateClickListener(this))
			.setTitle(R.string.lbl_locations);

		// The adapter also gets the fragment manager, and CityItemClickListener selects cities
		// through it by list position.
		cityAdapter = new FavoriteCityAdapter(context, getFragmentManager(), R.layout.layout_fav_city_item, app.cityManager.getFavoriteCities());
		cityList = (ListView)dialogView.findViewById(R.id.lvCityList);
		cityList.setAdapter(cityAdapter);
		cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		cityList.setClickable(true);
		cityList.setFocusableInTouchMode(true);
		cityList.setOnItemClickListener(itemClickListener);

		return alertDialogBuilder.create();
	}
}
