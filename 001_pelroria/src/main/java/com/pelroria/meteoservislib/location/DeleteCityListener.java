/*
 * Handles a row's delete button by removing that city from the saved favourites, from the
 * adapter's item list and from the adapter's own list, then refreshing the view.
 */
package com.pelroria.meteoservislib.location;

import android.view.View;

final class DeleteCityListener implements View.OnClickListener {

	private FavoriteCityAdapter adapter;
	private int position;

	DeleteCityListener(FavoriteCityAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		CityItem item = (CityItem) adapter.items.get(position);
		adapter.app.cityManager.removeFavorite(item.city);
		adapter.items.remove(position);
		adapter.remove(item.city);
		adapter.notifyDataSetChanged();
	}

}
