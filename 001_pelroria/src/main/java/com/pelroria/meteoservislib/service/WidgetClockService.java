/*
 * Keeps clock widgets current while any are placed. TimeTickReceiver, registered in onCreate and
 * unregistered in onDestroy, calls refreshWidgets on each time tick, time change or time zone
 * change. refreshWidgets also runs on every start command. Subclasses map the widget types 6, 3
 * and 5 to provider components through getWidgetComponent.
 */
package com.pelroria.meteoservislib.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.pelroria.meteoservislib.MeteoservisApplication;

public abstract class WidgetClockService extends Service {

	/**
	 * A single static filter shared by all instances. ACTION_TIME_TICK is delivered only to
	 * receivers registered at runtime, which is why registerReceiver is used here.
	 */
	private static final IntentFilter filter = new IntentFilter();
	static {
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
	}
	private AppWidgetManager widgetManager;

	private final BroadcastReceiver timeReceiver = new TimeTickReceiver(this);

	/**
	 * The service stops itself once none of the clock widget layouts has any placed instances.
	 */
	final void refreshWidgets() {
		final int[] ids1 = widgetManager.getAppWidgetIds(getWidgetComponent(6));
		final int[] ids2 = widgetManager.getAppWidgetIds(getWidgetComponent(3));
		final int[] ids3 = widgetManager.getAppWidgetIds(getWidgetComponent(5));
		// The service stops only when all three lookups are empty; a single placed widget of any
		// of the three types keeps it running.
		if (ids1.length == 0 && ids2.length == 0 && ids3.length == 0) {
			this.stopSelf();
		} else {
			((MeteoservisApplication) getApplicationContext()).notifyWidget("UPDATE_CLOCK_WIDGET");
		}
	}

	/**
	 * Must return a component for each of the types 6, 3 and 5 queried in refreshWidgets.
	 */
	protected abstract ComponentName getWidgetComponent(int widgetType);

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// widgetManager must be set before refreshWidgets runs, and onCreate always precedes the
		// first onStartCommand.
		widgetManager = AppWidgetManager.getInstance(this);
		this.registerReceiver(timeReceiver, filter);
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(timeReceiver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startID) {
		// Refreshing here lets the service stop at once when no clock widgets are placed.
		refreshWidgets();
		return START_STICKY;
	}

}
