/*
 * Refreshes page data on the IntentService worker thread, one intent at a time. onCreate takes a
 * partial wake lock and binds LocationService, so locations received during updates reach
 * app.setLastLocation. onDestroy runs after the queue is empty. It unbinds, schedules the next
 * update, posts all_updates_finished, and releases the wake lock in finally so it is freed even if
 * scheduling throws.
 */
package com.pelroria.meteoservislib.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.event.StatusEvent;
import com.pelroria.meteoservislib.event.ValueEvent;
import com.pelroria.meteoservislib.model.Situation;

public class UpdateService
		extends IntentService {

	/* Fields */
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	LocationService locationService;
	boolean bound;
	/**
	 * Set in onCreate right after bindService. Connection callbacks arrive later on the main
	 * thread, so app is set before UpdateLocationListener can use it.
	 */
	MeteoservisApplication app;
	private ServiceConnection connection = new UpdateConnection(this);

	protected com.google.android.gms.location.e locationListener = new UpdateLocationListener(this);

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"MeteoservisService_Class");
		wakeLock.acquire();
		bindService(new Intent(this, LocationService.class), connection, Context.BIND_AUTO_CREATE);
		app = (MeteoservisApplication) this.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		try {
			// The listener is removed only after onServiceConnected has set bound; the binding made
			// in onCreate is released even when the connection never came.
			if (bound) {
				bound = false;
				locationService.removeLocationListener(locationListener);
				locationService = null;
			}
			unbindService(connection);
			// Runs once per service lifetime, after every queued intent has been handled, not once
			// per intent.
			app.alarmScheduler.scheduleNextUpdate();
			app.onUpdateEvent(new StatusEvent("all_updates_finished"));
		} catch (Exception e) {
			app.logException(e);
		} finally {
			wakeLock.release();
		}
		super.onDestroy();
	}

	/**
	 * For each intent it refreshes widgets, posts update_started and verifies the license before
	 * looking at the action. UPDATE_ALL_DATA prepares every page. UPDATE_DATA prepares only pages
	 * that are enabled and whose shouldUpdate(false) is true. Any other action does no page work.
	 * A null action makes equals throw, and the outer catch logs it.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		try {
			boolean handledIntent = false;
			boolean loadAll = false;
			if (intent != null) {
				app.refreshWidgets();
				app.onUpdateEvent(new StatusEvent("update_started"));
				/* Validate license */
				app.verifyLicense();
				final String action = intent.getAction();
				if (action.equals("com.pelroria.meteoservislib.action.UPDATE_ALL_DATA")) {
					handledIntent = true;
					loadAll = true;
				} else if (action.equals("com.pelroria.meteoservislib.action.UPDATE_DATA")) {
					handledIntent = true;
				}
				if (handledIntent) {
					for (final Situation situation : app.pageSet) {
						// For example, a disabled page is skipped under UPDATE_DATA but still
						// prepared under UPDATE_ALL_DATA, because loadAll satisfies both tests.
						if ((situation.isEnabled() || loadAll)
								&& (situation.shouldUpdate(false) || loadAll)) {
							try {
								situation.postEvent(new ValueEvent("update_started", situation.getId()));
								situation.prepare();
							} catch (Exception e) {
								app.logException(e);
							} finally {
								// Posted in finally, so each update_started has a matching
								// update_finished, and one failing page does not stop the others.
								situation.postEvent(new ValueEvent("update_finished", situation.getId()));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			app.logException(e);
		}
	}
}
