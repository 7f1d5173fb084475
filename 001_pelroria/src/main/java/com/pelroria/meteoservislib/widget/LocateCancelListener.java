/*
 * Runs when the searching progress dialog is cancelled; it unregisters locationCallback and
 * unbinds the service only if LocationServiceConnection has already stored a service.
 */
package com.pelroria.meteoservislib.widget;

import android.content.DialogInterface;

final class LocateCancelListener implements DialogInterface.OnCancelListener
{
	private LocateClickListener parent;
	LocateCancelListener(LocateClickListener parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (parent.dialog.locationService != null)
		{
			parent.dialog.locationService.removeLocationListener(parent.dialog.locationCallback);
			parent.dialog.context.unbindService(parent.dialog.serviceConnection);
		}
	}
}
