/*
 * Builds a fully opaque color from the three bars' progress values, hands it to the dialog's
 * colorSelectListener and closes the dialog.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;
import android.graphics.Color;

final class ColorOkListener implements DialogInterface.OnClickListener
{
	private ColorPickerDialog dialog;
	ColorOkListener(ColorPickerDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// E.g. progress 255, 128 and 0 gives 0xFFFF8000.
		int color = Color.argb(255, this.dialog.redBar.getProgress(), this.dialog.greenBar.getProgress(), this.dialog.blueBar.getProgress());
		this.dialog.colorSelectListener.onColorSelected(color);
		this.dialog.dismiss();
	}
}
