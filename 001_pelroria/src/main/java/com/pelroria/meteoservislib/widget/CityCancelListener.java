/*
 * Handles the edit dialog's cancel button by only dismissing it, so the city's correction is left
 * unchanged and nothing is saved.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;

final class CityCancelListener implements DialogInterface.OnClickListener
{
	private EditCityDialog dialog;
	CityCancelListener(EditCityDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.dialog.dismiss();
	}
}
