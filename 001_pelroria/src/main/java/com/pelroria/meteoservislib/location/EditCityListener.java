/*
 * Opens an EditCityDialog for the city at the position captured when getView created this
 * listener, giving it the adapter and the adapter's fragment manager.
 */
package com.pelroria.meteoservislib.location;

import android.view.View;

import com.pelroria.meteoservislib.widget.EditCityDialog;

final class EditCityListener implements View.OnClickListener {

	private FavoriteCityAdapter adapter;
	private int position;

	EditCityListener(FavoriteCityAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		CityItem item = (CityItem) adapter.items.get(position);
		EditCityDialog dlg = new EditCityDialog(adapter.context, item.city,
				adapter);
		dlg.show(adapter.fragmentManager, "EDIT_CITY_DIALOG");
	}

}
