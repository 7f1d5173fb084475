/*
 * Shows cities in a list with alternating row backgrounds and supports name filtering through a
 * lazily created CityFilter. The adapter reads positions from cities, while CityFilter builds each
 * result from allCities and swaps it into cities before calling notifyDataSetChanged.
 */
package com.pelroria.meteoservislib.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pelroria.meteoservislite.R;

import java.util.ArrayList;

/**
 * Keeps two lists: cities holds what is on screen after filtering, and allCities keeps the
 * full source list that every filter pass starts from.
 */
public final class CityListAdapter extends ArrayAdapter implements Filterable {

	/**
	 * Created on first request and then reused, so a filter code set on it persists between
	 * passes.
	 */
	private CityFilter filter;
	private Context context;
	private int layoutResId;

	ArrayList cities;
	ArrayList allCities;

	public CityListAdapter(Context context, int layoutResourceId,
			ArrayList cities) {
		super(context, layoutResourceId, cities);

		this.context = context;
		layoutResId = layoutResourceId;
		// Both fields start as the same list that is handed to the superclass.
		this.cities = allCities = cities;
	}

	public final CityFilter getCityFilter() {
		if (filter == null) {
			filter = new CityFilter(this);
		}

		return filter;
	}

	/**
	 * Positions index the current filtered list, so the city at a given position can change after
	 * each filter pass.
	 */
	public final City getCity(int position) {
		return (City) cities.get(position);
	}

	@Override
	public final int getCount() {
		return cities.size();
	}

	@Override
	public final Filter getFilter() {
		return getCityFilter();
	}

	@Override
	public final Object getItem(int position) {
		return getCity(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, parent, false);
		}

		City city = (City) cities.get(position);
		if (city != null) {
			TextView cityName = (TextView) row.findViewById(R.id.tvName);
			cityName.setText(city.name);
		}

		// Even positions get the normal background and odd ones the special background, so rows 0
		// and 2 match while row 1 differs.
		if (position % 2 == 0) {
			row.setBackgroundResource(R.drawable.sel_list_item_normal);
		} else {
			row.setBackgroundResource(R.drawable.sel_list_item_special);
		}

		return row;
	}

}
