package com.pelroria.meteoservislib.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelroria.meteoservislib.location.City;

import java.util.List;

/**
 * Every list element must be a ForecastDay, because getView casts it. The raw List type lets
 * anything else through until that row is drawn.
 */
public final class ForecastAdapter extends BaseAdapter
{
	private Context context;

	private List forecasts;
	private City locationInfo;

	private boolean useMetersPerSecond;

	/**
	 * Constructs a list view -ready adapter ready for the forecast list view
	 * @param context a context for this adapter; this is the activity or app where this adapter will be used.
	 * @param forecasts a List containing forecast information (lines), the content of which this adapter
	 * will now be responsible for presenting.
	 * @param chosenLocation additional information about the weather events shown to the user
	 * @param mps use meters per second instead of the default Kmh metric
	 */
	public ForecastAdapter(Context context, List forecasts, City chosenLocation, boolean mps)
	{
		super();
		this.context = context;
		// The list is kept by reference, so changes to it show on the next getCount or getView
		// call.
		this.forecasts = forecasts;
		this.locationInfo = chosenLocation;
		this.useMetersPerSecond = mps;
	}

	/*
	 * (non-Javadoc)
	 * Returns the count of entries in the list
	 * @return the element count of the forecast list entries
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount()
	{
		return this.forecasts.size();
	}

	/*
	 * (non-Javadoc)
	 * Returns the item (list line object) specified by the integer position
	 * @return an item (ForecastDay object) at the given list position
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int listItemPosition)
	{
		return this.forecasts.get(listItemPosition);
	}

	/*
	 * (non-Javadoc)
	 * Returns the item ID (as long) for the given item (an integer position)
	 * @return an item (ForecastDay) ID at the given list position
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int listItemPosition)
	{
		// The position doubles as the ID, so when the list changes an ID follows the slot, not the
		// forecast.
		return listItemPosition;
	}

	/*
	 * (non-Javadoc)
	 * Returns the view representing the item at the given position in the list.
	 * @return a forecast list line ready to be drawn to display
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ForecastDay forecast = (ForecastDay) this.forecasts.get(position);

		// A recycled row is assumed to be a ForecastItemView built below. It is only rebound, so
		// it keeps the wind unit it was built with.
		if (convertView != null)
		{
			((ForecastItemView) convertView).bindForecast(forecast, position);
		}
		else
		{
			convertView = new ForecastItemView(this.context, forecast, position, this.useMetersPerSecond);
		}

		return convertView;
	}
}
