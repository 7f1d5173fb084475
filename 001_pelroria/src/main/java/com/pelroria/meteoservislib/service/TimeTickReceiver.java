/*
 * Forwards every broadcast it receives, whatever its action, to the owning WidgetClockService's
 * refreshWidgets.
 */
package com.pelroria.meteoservislib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeTickReceiver extends BroadcastReceiver {

	private WidgetClockService owner;

	TimeTickReceiver(final WidgetClockService service) {
		super();
		owner = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		owner.refreshWidgets();
	}
}
