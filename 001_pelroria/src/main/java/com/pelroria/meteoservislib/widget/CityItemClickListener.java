/*
 * Makes the tapped row's city the selection through the dialog's FavoriteCityAdapter, using the
 * list position as the index, then closes the dialog.
 */
package com.pelroria.meteoservislib.widget;

import android.view.View;
import android.widget.AdapterView;

final class CityItemClickListener implements AdapterView.OnItemClickListener
{
	private CityListDialog dialog;
	CityItemClickListener(CityListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		dialog.cityAdapter.selectCity(position);
		dialog.dismiss();
	}
}
