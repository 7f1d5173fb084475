/*
 * Closes the color picker without calling colorSelectListener, so no color is reported.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;

final class ColorCancelListener implements DialogInterface.OnClickListener
{
	private ColorPickerDialog dialog;
	ColorCancelListener(ColorPickerDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.dialog.dismiss();
	}
}
