/*
 * Each queued intent, whatever it contains, leads to one app.alarmScheduler.restoreAlarm() call on
 * the IntentService worker thread. Failures go to app.logException.
 */
package com.pelroria.meteoservislib.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.pelroria.meteoservislib.MeteoservisApplication;

/**
 * Restores the update alarm off the main thread, once per received intent.
 */
public class RestoreAlarmService extends IntentService {

	/* Fields */
	private MeteoservisApplication app;

	/* Constructors */
	public RestoreAlarmService() {
		super("RestoreAlarmService");
	}

	/* Method overrides */
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		app = null;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// The application is fetched for each intent and cleared in onDestroy, so the field is set
		// only while intents are being handled.
		app = (MeteoservisApplication) this.getApplicationContext();
		try {
			app.alarmScheduler.restoreAlarm();
		} catch (Exception e) {
			app.logException(e);
		}
	}

}
