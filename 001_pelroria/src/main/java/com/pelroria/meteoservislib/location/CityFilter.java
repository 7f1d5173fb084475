/*
 * Filters the adapter's full city list on a background pass and hands the result back for display.
 * performFiltering reads allCities and the filter code stored by setFilterCode; publishResults
 * replaces the adapter's visible cities list and refreshes it.
 */
package com.pelroria.meteoservislib.location;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

public final class CityFilter extends Filter {

	private CityListAdapter adapter;
	private String filterCode;

	public CityFilter(CityListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	public final void setFilterCode(String filterCode) {
		this.filterCode = filterCode;
	}

	/**
	 * A city must pass both checks: an exact key match against the filter code, then a
	 * case-insensitive name prefix, so constraint "pr" keeps "Praha". With neither check active,
	 * the full list itself is returned rather than a copy.
	 */
	@Override
	protected final FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		ArrayList tmpList = new ArrayList();

		String constraintStr = constraint != null ? constraint.toString().toLowerCase(
				Locale.getDefault()) : "";
		// filterCode must be non-null here; an empty code turns key filtering off.
		boolean filterByFilterCode = filterCode.length() > 0;
		boolean filterByConstraint = constraint != null
				&& constraint.toString().length() > 0;

		if (filterByFilterCode || filterByConstraint) {
			for (int i = 0; i < adapter.allCities.size(); i++) {
				City city = (City) adapter.allCities.get(i);
				boolean accepted = true;

				// filter by filtercode
				if (filterByFilterCode) {
					accepted = city.key.equals(filterCode);
				}

				// filter by constraint
				if (filterByConstraint && accepted) {
					String nameLower = city.name.toLowerCase(Locale
							.getDefault());
					accepted = nameLower.startsWith(constraintStr);
				}

				if (accepted) {
					tmpList.add(city);
				}
			}

			filterResults.values = tmpList;
			filterResults.count = tmpList.size();
		} else {
			synchronized (adapter.allCities) {
				filterResults.values = adapter.allCities;
				filterResults.count = adapter.allCities.size();
			}
		}

		return filterResults;
	}

	@Override
	protected final void publishResults(CharSequence constraint,
			FilterResults results) {
		// After an unfiltered pass, cities and allCities refer to the same list again.
		adapter.cities = (ArrayList) results.values;
		adapter.notifyDataSetChanged();
	}

}
