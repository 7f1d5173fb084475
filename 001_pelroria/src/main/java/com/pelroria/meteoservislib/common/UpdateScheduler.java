package com.pelroria.meteoservislib.common;

import com.pelroria.meteoservislib.MeteoservisApplication;

/**
 * Holds the result of the Play licence check and keeps it in the preferences. state: 0 = may use,
 * 1 = confirmation old (re-check when canRetry allows), 2 = invalid. Downloads and frames are handed
 * out only in state 0. LicenseCallback writes the fields and calls save().
 */
public final class UpdateScheduler {
	// a state-1 confirmation is checked again at most once per this period
	private static final long RETRY_INTERVAL = 60L * 60L * 1000L;

	private MeteoservisApplication app;
	public int state;
	public long lastAllowed;
	public long firstDenied;
	public long lastChecked;
	public int retryCount;

	public UpdateScheduler(MeteoservisApplication app) {
		this.app = app;
		// nothing confirmed until start() loads a stored result
		this.state = 2;
	}

	/**
	 * Loads the stored result; a fresh install has none and starts invalid (2).
	 */
	public final void start() {
		// The keys must match those in save(). A missing key gives state 2 and zero times and
		// count.
		state = PrefsHelper.getInt2("lic_state", 2, app);
		lastAllowed = PrefsHelper.getLong2("lic_last_allowed", 0L, app);
		firstDenied = PrefsHelper.getLong2("lic_first_denied", 0L, app);
		lastChecked = PrefsHelper.getLong2("lic_last_checked", 0L, app);
		retryCount = PrefsHelper.getInt2("lic_retry_count", 0, app);
	}

	public final void save() {
		PrefsHelper.putInt("lic_state", state, app);
		PrefsHelper.putLong("lic_last_allowed", lastAllowed, app);
		PrefsHelper.putLong("lic_first_denied", firstDenied, app);
		PrefsHelper.putLong("lic_last_checked", lastChecked, app);
		PrefsHelper.putInt("lic_retry_count", retryCount, app);
	}

	public final int getState() {
		return state;
	}

	/**
	 * A re-check is due when the last check lies RETRY_INTERVAL or more in the past.
	 */
	public final boolean canRetry() {
		LocalCalendar now = new LocalCalendar();
		// A lastChecked of 0 makes a re-check due at once. If the clock is set back before
		// lastChecked, the difference is negative and no re-check is due until the hour has passed
		// again.
		return now.getTimeInMillis() - lastChecked >= RETRY_INTERVAL;
	}
}
