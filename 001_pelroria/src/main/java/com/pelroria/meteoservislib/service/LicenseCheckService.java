/*
 * Decides whether a license check is due, runs it on a LicenseCheckTask, and on destroy can open
 * the License activity with a message picked from the resulting scheduler state. A partial wake
 * lock is taken in onCreate and released in onDestroy, so it spans the whole check.
 * LicenseCheckTask fills callback, checker and onDestroyMethod, and LicenseCallback stops the
 * service once a result arrives. Binding is not supported; the service only works through start
 * commands.
 */
package com.pelroria.meteoservislib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pelroria.comoninterfaces.CheckInterface;
import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.License;

import java.lang.reflect.Method;

public class LicenseCheckService
		extends Service {

	/**
	 * Set by the first non-null start command so that later start commands never launch a second
	 * check in the same instance.
	 */
	private boolean started;

	String logTag = "C SERVICE";
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Both are set by LicenseCheckTask through reflection. onDestroy invokes the method on checker
	 * only when the lookup succeeded.
	 */
	Object checker = null;
	Method onDestroyMethod = null;

	/**
	 * Copied from the DISPLAY_MESSAGE extra of each non-null start intent, default false. Only
	 * onDestroy reads it.
	 */
	private boolean showMessage;

	MeteoservisApplication app;
	CheckInterface callback;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = (MeteoservisApplication) getApplication();
		final Handler handler = new Handler();
		powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"MeteoservisC_Class");
		wakeLock.acquire();
		started = false;
	}

	@Override
	public void onDestroy() {
		// Any exception from the reflective call is swallowed, so the rest of the teardown still
		// runs.
		if (onDestroyMethod != null) {
			try {
				Log.i(logTag, "Call onDestroy");
				onDestroyMethod.invoke(checker);
			} catch (Exception e) {
			}
		}
		wakeLock.release();
		try {
			// State 2 opens MESSAGE_LICENSE_INVALID and state 1 opens MESSAGE_LICENSE_OLD, in both
			// cases only when showMessage is set. State 0 opens nothing. FLAG_ACTIVITY_NEW_TASK is
			// needed because the activity is started from a service context.
			if (app.scheduler.getState() == 2) {
				if (showMessage) {
					final Intent intent = new Intent(this, License.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("MESSAGE_ID", License.MESSAGE_LICENSE_INVALID);
					this.startActivity(intent);
				}
			} else if (app.scheduler.getState() == 1) {
				if (showMessage) {
					final Intent intent = new Intent(this, License.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("MESSAGE_ID", License.MESSAGE_LICENSE_OLD);
					this.startActivity(intent);
				}
			}
		} catch (final Exception e) {
			app.logException(e);
		}

		super.onDestroy();
	}

	/**
	 * A check runs for state 2, or for state 1 when canRetry() allows it. State 0, any other state
	 * value, or an uninitialised page count stop the service without a check. A null intent after
	 * the check has started leaves the service running.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			// This is updated even after started is set, so a later start request can still change
			// whether onDestroy shows a message.
			this.showMessage = intent.getBooleanExtra("DISPLAY_MESSAGE", false);
			if (!started) {
				Log.i(logTag, "onStartCommand");
				started = true;
				if (app.getPageCount() != AppState.STATE_UNINITIALISED) {
					boolean doCheck = false;
					switch (app.scheduler.state) {
						case 2:
							doCheck = true;
							break;
						case 1:
							if (app.scheduler.canRetry()) {
								doCheck = true;
							}
							break;
						case 0:
							doCheck = false;
							break;
					}
					if (doCheck) {
						final LicenseCheckTask task = new LicenseCheckTask(this);
						task.execute();
					} else {
						stopSelf();
					}
				} else {
					stopSelf();
				}
			}
		} else {
			if (!started) {
				stopSelf();
			}
		}
		return Service.START_STICKY;
	}
}
