/*
 * Handles the city list dialog's add-location button: opens the CityList activity from the
 * dialog's stored context, then dismisses the city list dialog.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelroria.meteoservislib.activity.CityList;

final class AddCityClickListener implements DialogInterface.OnClickListener
{
	private CityListDialog dialog;
	AddCityClickListener(CityListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent cityIntent = new Intent(this.dialog.context, CityList.class);
		this.dialog.context.startActivity(cityIntent);
		this.dialog.dismiss();
	}
}
