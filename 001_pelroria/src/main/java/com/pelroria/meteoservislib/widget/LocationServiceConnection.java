/*
 * Connects CityListDialog to LocationService: on connection it stores the service taken from the
 * LocationBinder and registers locationCallback; on disconnect it clears locationService, so
 * LocateCancelListener skips unregistering.
 */
package com.pelroria.meteoservislib.widget;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelroria.meteoservislib.service.LocationBinder;

final class LocationServiceConnection implements ServiceConnection
{
	private CityListDialog dialog;
	LocationServiceConnection(CityListDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// Only a LocationBinder is expected here; any other binder fails the cast.
		LocationBinder binder = (LocationBinder)service;
		dialog.locationService = binder.getService();
		dialog.locationService.addLocationListener(dialog.locationCallback, false);
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		dialog.locationService = null;
	}
}
