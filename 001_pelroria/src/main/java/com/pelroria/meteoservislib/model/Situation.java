/*
 * Base for each data page: it holds the page descriptor and update schedule that a subclass's
 * initialize fills in, and keeps the enabled flag and next retry time in preferences. shouldUpdate
 * combines the subclass's data timestamps with the schedule from getFirstUpdate and
 * getWindowStart. requestUpdateIfNeeded turns a positive answer into a DataRequest posted to the
 * application's data store. initialize runs inside this constructor, so it must not rely on
 * subclass fields assigned after super().
 */
package com.pelroria.meteoservislib.model;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.MiscUtils;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.event.EventBus;
import com.pelroria.meteoservislib.request.DataRequest;

public abstract class Situation extends EventBus {
    /**
     * Serializes shouldUpdate, so two callers on the same instance do not read timestamps and
     * decide at the same time.
     */
    private Object lock = new Object();
    protected MeteoservisApplication app;
    protected PageDescriptor info;
    private String enabledKey;
    protected ClockTime interval;
    protected LocalCalendar referenceTime;
    protected int retryMinutes;
    private String nextTryKey;
    private boolean enabled;
    protected boolean loading;
    protected boolean visible;

    protected Situation(MeteoservisApplication app, String nextTryKey, String enabledKey,
                        boolean uidefault, boolean autoload) {
        this.app = app;
        info = null;
        referenceTime = null;
        interval = null;
        this.nextTryKey = nextTryKey;
        this.enabledKey = enabledKey;
        this.enabled = true;
        this.loading = false;
        // visible must be set before initialize, because subclasses pass it into their
        // PageDescriptor.
        this.visible = autoload;
        initialize();
    }

    /**
     * Stores the retry time as epoch milliseconds; 0 means none, because getStoredNextTry ignores
     * any value not above zero.
     */
    private void setNextTryMillis(long value) {
        PrefsHelper.putLong(nextTryKey, value, app);
    }

    abstract void initialize();

    public abstract void load();

    public abstract void prepare();

    public abstract int getId();

    public final PageDescriptor getInfo() {
        return info;
    }

    public final boolean isEnabled() {
        // An empty key means the page has no auto-update setting, so it reads as disabled;
        // otherwise the stored preference wins, with the enabled field (true from the constructor)
        // as the default.
        return !enabledKey.equals("") ? PrefsHelper.getBoolean2(enabledKey, enabled, app) : false;
    }

    public final void saveEnabled() {
        // info must already be set by initialize; a page with an empty key stores nothing.
        if (!enabledKey.equals("")) {
            boolean value = info.isEnabled();
            PrefsHelper.putBoolean(enabledKey, value, app);
        }
    }

    public abstract LocalCalendar getUpdateTime();

    public abstract LocalCalendar getLastUpdateUtc();

    public abstract LocalCalendar getLatestUpdate();

    public final LocalCalendar getStoredNextTry() {
        LocalCalendar result = null;
        long nextTryMillis = PrefsHelper.getLong2(nextTryKey, 0L, app);
        if (nextTryMillis > 0) {
            result = new LocalCalendar();
            result.setTimeInMillis(nextTryMillis);
        }
        return result;
    }

    public final void resetNextTry() {
        setNextTryMillis(0);
    }

    public abstract void setFrameCount(int value);

    public abstract void clearData();

    public abstract boolean hasData();

    // Schedules the next attempt retryMinutes from now
    protected final void setNextTry() {
        // Example: at 10:37 with retryMinutes 2, the stored time is 10:39, and shouldUpdate
        // returns true only once that moment has passed.
        LocalCalendar now = new LocalCalendar();
        now.add(LocalCalendar.MINUTE, retryMinutes);
        setNextTryMillis(now.getTimeInMillis());
    }

    public final LocalCalendar getFirstUpdate() {
        LocalCalendar result = null;
        if ((referenceTime != null) && (interval != null)) {
            // Starts from today's date at the reference hour and minute and steps forward one
            // interval until the time is not before now, e.g. reference 00:05, interval 15
            // minutes, now 10:37 gives 10:50. The loop needs a positive interval to end, which
            // shouldUpdate checks before reaching getWindowStart.
            LocalCalendar now = new LocalCalendar();
            result = new LocalCalendar(now.get(LocalCalendar.YEAR),
                    now.get(LocalCalendar.MONTH), now.get(LocalCalendar.DATE),
                    referenceTime.get(LocalCalendar.HOUR_OF_DAY),
                    referenceTime.get(LocalCalendar.MINUTE), 0);
            while (result.before(now)) {
                result.addInterval(interval);
            }
        }
        return result;
    }

    public final LocalCalendar getWindowStart() {
        LocalCalendar result = null;
        if ((referenceTime != null) && (interval != null)) {
            result = getFirstUpdate();
            // One interval back from the next slot is the start of the current one: a next slot of
            // 10:50 with 15 minutes gives 10:35.
            result.subtractInterval(interval);
        }
        return result;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final Boolean shouldUpdate(boolean force) {
        Boolean result = false;
        // Nothing is decided unless the scheduler's licence state is 0 (may use) and the app is
        // licensed; the result stays false.
        if (((this.app.scheduler.getState() == 0)) && this.app.isLicensed()) {
            synchronized (this.lock) {
                LocalCalendar now = new LocalCalendar();
                LocalCalendar lastUpdate = getLastUpdateUtc();
                LocalCalendar latest = getLatestUpdate();
                LocalCalendar nextTry = getStoredNextTry();
                // A stored retry time overrides the schedule: when one exists, only its passing
                // counts, and the interval checks below are skipped.
                if (nextTry == null) {
                    if ((this.interval != null) && (this.interval.getMillis() > 0)) {
                        // With no local update yet, or no known latest update, data is always
                        // requested.
                        if (lastUpdate == null) {
                            result = true;
                        }
                        else {
                            if (latest == null) {
                                result = true;
                            }
                            else {
                                // Otherwise data older than the current slot's start is stale: a
                                // last update of 10:20 against a window start of 10:35 gives true,
                                // while 10:36 gives false.
                                if ((this.referenceTime != null) && lastUpdate.before(this.getWindowStart())) {
                                    result = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // A scheduled retry time has passed
                    if (nextTry.before(now)) {
                        result = true;
                    }
                }

                if (!result) {
                    // force only matters when nothing else asked for an update, and even then only
                    // if no data is held at all.
                    if (force) {
                        if (!this.hasData()) {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    public final void requestUpdateIfNeeded(boolean force) {
        // The network check runs first and short-circuits, so calls made while offline skip
        // shouldUpdate and its lock entirely.
        boolean update = com.google.android.gms.PlayServices.isNetworkAvailable(this.app) && shouldUpdate(force);
        if (update) {
            DataRequest request = new DataRequest(this.app, getId());
            this.app.dataStore.post(request);
        }
    }

    public final String formatInterval(boolean short_format) {
        return MiscUtils.formatAge(getUpdateTime(), false);
    }
}
