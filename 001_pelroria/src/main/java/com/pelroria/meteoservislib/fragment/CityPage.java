package com.pelroria.meteoservislib.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.MainActivity;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.model.ForecastAdapter;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislite.R;

/**
 * Forecast list page: one row per 3-hour slot of the forecast cache.
 */
public final class CityPage
	extends Fragment
{

	/**
	 * Fills the list with the current forecasts; it touches views, so it must run on the UI thread.
	 */
	private static final class ListRefreshTask
		implements Runnable
	{
		private CityPage owner;

		ListRefreshTask(CityPage cityPage)
		{
			owner = cityPage;
		}

		@Override
		public final void run()
		{
			// Before onCreateView or after onDestroy there is no list to fill.
			if (owner.listView == null)
				return;
			// Preferences and the city are read each time, so a change shows on the next refresh.
			boolean mps = PrefsHelper.getBoolean2("wind_units_mps", false, owner.app);
			// Source 1 is the forecast source (ForecastCache.getId), so the cast holds.
			ForecastCache cache = (ForecastCache)owner.app.pageSet.getSituation(1);
			// Past slots are dropped first, as the graph page does before reading, so the rows keep
			// the positions that the graph's time selection (indexAfter) counts in.
			cache.pruneOldEntries();
			// A new adapter on each refresh picks up the pruned list, the city and the unit switch
			// together.
			ForecastAdapter adapter = new ForecastAdapter(owner.activity, cache.getForecasts(),
					owner.app.cityManager.getSelectedCity(), mps);
			owner.listView.setAdapter(adapter);
		}
	}

	/**
	 * Rebuilds the list; callable from any thread, the work is posted to the UI thread.
	 */
	public final void refresh()
	{
		// The lock makes checking activity and queuing the task one step.
		synchronized (lock)
		{
			// After onDestroy activity is null, so later calls post nothing.
			if (activity != null)
				activity.runOnUiThread(new ListRefreshTask(this));
		}
	}

	/**
	 * Scrolls the list so the given slot is the first row shown.
	 * @param position Index of the slot in the forecast list.
	 */
	public final void onTimeSelected(int position)
	{
		// Before onCreateView or after onDestroy the call does nothing.
		if (listView != null)
			listView.setSelection(position);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Fields are set before super.onCreate so they exist for anything the super call triggers.
		activity = (MainActivity)getActivity();
		app = (MeteoservisApplication)activity.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.layout_page_city, container, false);
		listView = (ListView)rootView.findViewById(R.id.lvForecast);
		// Runs after the view lookup so the posted task finds the list set.
		refresh();
		return rootView;
	}

	@Override
	public final void onDestroy()
	{
		// A task posted before this runs later, finds listView null and returns.
		activity = null;
		app = null;
		listView = null;
		super.onDestroy();
	}

	MainActivity activity;
	MeteoservisApplication app;
	ListView listView;
	private Object lock;

	public CityPage()
	{
		lock = new Object();
	}
}
