/*
 * Starts a current-location search: shows a cancelable, indeterminate progress dialog and binds
 * LocationService, whose connection then registers the result callback.
 */
package com.pelroria.meteoservislib.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelroria.meteoservislib.service.LocationService;
import com.pelroria.meteoservislite.R;

final class LocateClickListener implements DialogInterface.OnClickListener
{
	final CityListDialog dialog;
	LocateClickListener(CityListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		String searching = this.dialog.getResources().getString(R.string.lbl_searching_location);
		// Kept in searchDialog so LocationResultListener can close it; cancelling it goes to
		// LocateCancelListener.
		this.dialog.searchDialog = ProgressDialog.show(this.dialog.context, "", searching, true, true, new LocateCancelListener(this));
		Intent startLocationIntent = new Intent(this.dialog.context, LocationService.class);
		// BIND_AUTO_CREATE creates the service if it is not running, so the bind alone starts it.
		this.dialog.context.bindService(startLocationIntent, this.dialog.serviceConnection, Context.BIND_AUTO_CREATE);
	}
}
