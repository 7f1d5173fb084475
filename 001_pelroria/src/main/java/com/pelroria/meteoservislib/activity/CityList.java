/*
 * Lets the user pick a city from a list narrowed by a country spinner and a search box, both
 * filled from the application's countryList and cityManager. The spinner reports to
 * CountrySelectedListener and the search box to CityFilterTextWatcher. filterBySelectedCountry
 * sets the adapter's filter to the selected country's code and clears the search text. selectCity,
 * which is static and package-visible, makes the city at a list position a favorite and the
 * selected city, and switches automatic location off.
 */
package com.pelroria.meteoservislib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.location.CityListAdapter;
import com.pelroria.meteoservislib.location.Country;
import com.pelroria.meteoservislite.R;

public class CityList extends Activity
{
	/**
	 * Package-visible, like app, so the listener classes and the static selectCity can reach it.
	 */
	CityListAdapter cityAdapter;
	
	private Spinner countrySpinner;
	private ListView cityListView;
	private EditText searchEdit;
	MeteoservisApplication app;

	Boolean spinnerInitialized = false;
	Boolean locationFlag;

	// event listeners
	private OnItemSelectedListener spinnerListener = new CountrySelectedListener(this);
	/**
	 * Made with the instance, so the same watcher object can be added in onCreate and removed in
	 * onDestroy.
	 */
	private TextWatcher searchWatcher = new CityFilterTextWatcher(this);
	
	// constructor
	public CityList() 
	{
		new AutoLocationCheckListener(this);
	}
	
	/**
	 * Needs app, cityAdapter and searchEdit set by onCreate. Clearing the search box also notifies
	 * searchWatcher, since setText fires TextWatcher callbacks.
	 */
	final void filterBySelectedCountry()
	{
		final Country country = app.countryList.getSelectedCountry();
		cityAdapter.getCityFilter().setFilterCode( country.code );
		searchEdit.setText("");
	}

	// selects the city at the given list position and turns off automatic location
	static void selectCity( CityList list, long id )
	{
		// The id is narrowed to int and used as the adapter position. The favorite is added before
		// the city becomes selected, and the preference is written before updateLocationService
		// runs.
		final City city = list.cityAdapter.getCity( (int) id );
		list.app.cityManager.addFavorite( city );
		list.app.cityManager.setSelectedCity( city );
		PrefsHelper.putBoolean( "auto_location", false, list );
		list.app.updateLocationService();
	}

	// activity callbacks
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_city_list );
		// Cast to the application class, from which the later steps read countryList and
		// cityManager.
		app = (MeteoservisApplication) getApplicationContext();

		searchEdit = (EditText) findViewById( R.id.etSearch );
		searchEdit.addTextChangedListener( searchWatcher );
		cityListView = (ListView) findViewById( R.id.lvCities );
		countrySpinner = (Spinner) findViewById( R.id.spCountry );

    	// Any failure here is swallowed, leaving cityAdapter null; filterBySelectedCountry below then
    	// throws on it.
    	try
    	{
			final ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
					this,
					android.R.layout.simple_spinner_item,
					app.countryList.getCountryNames() );

	        countryAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
			countrySpinner.setAdapter(countryAdapter);
			// Starts the spinner on the stored country index.
			countrySpinner.setSelection( app.countryList.getSelectedIndex() );
			cityAdapter = new CityListAdapter( this, R.layout.layout_city_item, app.cityManager.getCities() );
			cityListView.setAdapter( cityAdapter );
    	}
    	catch( Exception e ) {}
    	
		// Attached only after the adapters and the initial selection are in place.
		countrySpinner.setOnItemSelectedListener( spinnerListener );

		// Applies the stored country to the city filter once at start.
		filterBySelectedCountry();
		
		// A long press on a city opens the menu built in onCreateContextMenu. A plain tap goes to
		// CityItemClickListener.
		registerForContextMenu( cityListView );
		cityListView.setOnItemClickListener( new CityItemClickListener( this ) );
	}
	
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenuInfo menuInfo )
	{
		// Only the city list gets a menu, titled with the name of the city at the pressed
		// position.
		if( v.getId() == R.id.lvCities )
		{
			final AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
			final City city = cityAdapter.getCity( adapterMenuInfo.position );

			menu.setHeaderTitle( city.name );
			super.onCreateContextMenu(menu, v, menuInfo);
			getMenuInflater().inflate( R.menu.menu_cities_list, menu );
		}
	}
	
	@Override 
	protected void onDestroy()
	{
		app = null;
		super.onDestroy();
		// The watcher is detached after super, so searchEdit no longer calls into this activity.
		searchEdit.removeTextChangedListener( searchWatcher );
	}
}
