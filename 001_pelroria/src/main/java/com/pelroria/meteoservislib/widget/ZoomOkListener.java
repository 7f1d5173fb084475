/*
 * Turns the chosen picker index back into a zoom factor, passes it to the dialog's listener and
 * closes the dialog.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;

final class ZoomOkListener implements DialogInterface.OnClickListener
{
	private ZoomDialog dialog;

	ZoomOkListener(ZoomDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		this.dialog.zoomValue = this.dialog.zoomPicker.getCurrentIndex();
		this.dialog.zoomValue += this.dialog.zoomOffset;
		// E.g. index 50 gives 100, passed on as 1.0.
		this.dialog.listener.onValueChanged((float)this.dialog.zoomValue / 100);
		this.dialog.dismiss();
	}
}
