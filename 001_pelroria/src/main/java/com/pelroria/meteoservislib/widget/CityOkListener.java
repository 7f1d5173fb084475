/*
 * Applies the correction picked in EditCityDialog and, only when it differs from the value the
 * dialog opened with, saves the cities, refreshes the list, posts a city_changed event and updates
 * the widget before closing.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;

import com.pelroria.meteoservislib.event.LocationEvent;

final class CityOkListener implements DialogInterface.OnClickListener
{
	private EditCityDialog dialog;
	CityOkListener(EditCityDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Picker index 0 to 10 maps to -5 to +5, e.g. index 7 gives +2.
		this.dialog.city.correction = this.dialog.correctionPicker.getCurrentIndex() - 5;
		if (this.dialog.city.correction != this.dialog.originalCorrection)
		{
			this.dialog.app.cityManager.saveCitiesAsync();
			this.dialog.cityAdapter.notifyDataSetChanged();
			this.dialog.app.cityManager.postEvent(new LocationEvent("city_changed", this.dialog.city));
			this.dialog.app.notifyWidget("UPDATE_WIDGET");
		}
		this.dialog.dismiss();
	}
}
