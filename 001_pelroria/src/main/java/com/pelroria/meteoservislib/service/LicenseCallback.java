/*
 * Records the result of a license check in the shared app.scheduler object and then ends the
 * LicenseCheckService that started it. Each of the three result methods sets some of the
 * scheduler's state, retryCount, firstDenied, lastChecked and lastAllowed fields and then calls
 * save(). Exceptions are handed to app.logException and are not rethrown. Every path ends in
 * service.stopSelf(), which lets the service's onDestroy choose a message from the saved state.
 */
package com.pelroria.meteoservislib.service;

import android.util.Log;

import com.pelroria.comoninterfaces.CheckInterface;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.model.Situation;

final class LicenseCallback implements CheckInterface {

	private LicenseCheckService service;

	LicenseCallback(final LicenseCheckService service) {
		this.service = service;
	}

	/**
	 * fromDenied is true when the saved state was 1 or 2 before this call. Only in that case are
	 * the pages reloaded, so a routine re-check that was already allowed does not trigger a
	 * reload.
	 */
	@Override
	public final void allow(final int reason, final String date) {
		boolean fromDenied;
		try {
			Log.i(service.logTag, "AppLicenseCheckerCallback - allow");
			// The state must be read here, before it is overwritten below, or fromDenied would
			// always come out false.
			fromDenied = service.app.scheduler.getState() == 0 ? false
					: true;
			final LocalCalendar now = new LocalCalendar();
			// One LocalCalendar serves both timestamps, so lastAllowed and lastChecked get the
			// same millisecond value.
			service.app.scheduler.lastAllowed = now.getTimeInMillis();
			// An allow clears the denial start time and the retry count, and moves to state 0 (may use).
			service.app.scheduler.firstDenied = 0;
			service.app.scheduler.lastChecked = now.getTimeInMillis();
			service.app.scheduler.state = 0;
			service.app.scheduler.retryCount = 0;
			service.app.scheduler.save();

			if (fromDenied) {
				// pageSet may be null, and only pages reporting isVisible() are reloaded. For
				// example, coming from state 2 with one visible and one hidden page, only the
				// visible one calls load().
				if (service.app.pageSet != null) {
					for (final Situation page : service.app.pageSet) {
						if (page.isVisible()) {
							page.load();
						}
					}
				}
			}
		} catch (final Exception e) {
			service.app.logException(e);
		} finally {
			// This runs in finally, so the service stops even when saving or reloading throws.
			service.stopSelf();
		}
	}

	/**
	 * Both branches count a retry and stamp firstDenied only while it is still 0. After failures
	 * at times t1 and then t2, firstDenied stays t1 and retryCount is 2 until an allow resets
	 * both.
	 */
	@Override
	public final void dontAllow(final int reason, final String str) {
		new StringBuilder().append("Reason for denial: ").append(reason);
		try {
			final LocalCalendar now = new LocalCalendar();
			// Reason 291 (retry) moves to state 1 and keeps lastAllowed. Any other reason (a
			// refusal) clears lastAllowed and moves to state 2.
			if (reason == 291) {
				service.app.scheduler.retryCount++;
				if (service.app.scheduler.firstDenied == 0) {
					service.app.scheduler.firstDenied = now.getTimeInMillis();
				}
				service.app.scheduler.lastChecked = now.getTimeInMillis();
				service.app.scheduler.state = 1;
			} else {
				service.app.scheduler.retryCount++;
				service.app.scheduler.lastAllowed = 0;
				if (service.app.scheduler.firstDenied == 0) {
					service.app.scheduler.firstDenied = now.getTimeInMillis();
				}
				service.app.scheduler.lastChecked = now.getTimeInMillis();
				service.app.scheduler.state = 2;
			}
			service.app.scheduler.save();
		} catch (final Exception e) {
			service.app.logException(e);
		} finally {
			service.stopSelf();
		}
	}

	/**
	 * Like dontAllow, this sets firstDenied only while it is 0, so the time of the first failure
	 * survives later failures.
	 */
	@Override
	public final void error(final int reason, final String str) {
		new StringBuilder().append(Integer.toString(reason)).append(" - ").append(str);
		try {
			Log.i(service.logTag, "AppLicenseCheckerCallback - error");
			final LocalCalendar now = new LocalCalendar();
			switch (reason) {
				// Error 3 resets the retry count and any other error increments it; every error
				// moves to state 2.
				case 3:
					service.app.scheduler.retryCount = 0;
					if (service.app.scheduler.firstDenied == 0) {
						service.app.scheduler.firstDenied = now.getTimeInMillis();
					}
					service.app.scheduler.lastChecked = now.getTimeInMillis();
					service.app.scheduler.state = 2;
					service.app.scheduler.save();
					break;
				default:
					service.app.scheduler.retryCount++;
					if (service.app.scheduler.firstDenied == 0) {
						service.app.scheduler.firstDenied = now.getTimeInMillis();
					}
					service.app.scheduler.lastChecked = now.getTimeInMillis();
					service.app.scheduler.state = 2;
					service.app.scheduler.save();
					break;
			}
		} catch (final Exception e) {
			service.app.logException(e);
		} finally {
			service.stopSelf();
		}
	}

	/**
	 * General messages from the checker are ignored.
	 */
	@Override
	public final void generalMessage(String string) {
	}
}
