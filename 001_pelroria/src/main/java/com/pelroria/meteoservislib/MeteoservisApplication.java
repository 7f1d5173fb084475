/*
 * Holds the app-wide state of the weather client, which other components read through public
 * fields: the page set and its descriptors, city and location data, schedulers and the link to the
 * location service. onCreate must run first, because it builds params, the page list, the data
 * store and the schedulers, and pageSet must be assigned before loadPages runs. Location updates
 * arrive through the service connection and reach listeners that store the last location and
 * notify widgets. Update events pass through onUpdateEvent, which tracks whether an update is
 * running and then forwards each event to the listeners on the event bus.
 */
package com.pelroria.meteoservislib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.google.android.gms.drive.metadata.b;
import com.pelroria.meteoservislib.alarm.UpdateAlarmScheduler;
import com.pelroria.meteoservislib.common.CrashHandler;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.MiscUtils;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.common.UpdateScheduler;
import com.pelroria.meteoservislib.data.DataStore;
import com.pelroria.meteoservislib.event.Event;
import com.pelroria.meteoservislib.event.EventBus;
import com.pelroria.meteoservislib.event.EventListener;
import com.pelroria.meteoservislib.location.CityManager;
import com.pelroria.meteoservislib.location.CountryList;
import com.pelroria.meteoservislib.location.GeoGrid;
import com.pelroria.meteoservislib.model.Situation;
import com.pelroria.meteoservislib.model.SituationList;
import com.pelroria.meteoservislib.service.LocationService;
import com.pelroria.meteoservislib.widget.SituationItemView;
import com.pelroria.meteoservislite.R;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.TimeZone;

public abstract class MeteoservisApplication extends Application implements b {
    public static String appVersion = "?";
    public static int logoResId = 0;
    /**
     * Computed once when the class loads, from the external storage root; the log file and the
     * .nomedia marker are kept here.
     */
    public static final String dataDir = Environment.getExternalStorageDirectory().toString() + "/Meteoservis";
    /**
     * Set by the location listeners and by setLastLocation, and read by getLastLocation.
     */
    Location currentLocation;
    /**
     * String form of the refcolor resource value, set in onCreate and returned by
     * getSystemId(true).
     */
    private String refColor;
    public SituationList pageSet;
    public ArrayList<PageDescriptor> pages;
    public CityManager cityManager;
    public CountryList countryList;
    public GeoGrid geoGrid;
    public UpdateAlarmScheduler alarmScheduler;
    public SituationItemView openedItemView;
    public LocalBroadcastManager broadcastManager;
    public DataStore dataStore;
    public boolean glEs2Supported;
    /**
     * Parts of the MiscUtils.decrypt result followed by the Android ID, split on '#'.
     * verifyLicense reads entries 0 to 5, and getSystemId(false) reads the last one.
     */
    public String[] params;
    public int imageAlpha;
    public UpdateScheduler scheduler;
    LocationService locationService;
    // 0 = not checked yet, 1 = valid, 2 = invalid
    private int licenseState;
    public String apiKey;
    public byte[] payload;
    /**
     * Set by the connection callbacks and cleared on unbind, so updateLocationService unbinds only
     * a bound service.
     */
    boolean serviceBound;
    private boolean debuggable;
    protected boolean started;
    /**
     * Logging, update state and location access each use their own monitor, so none of them blocks
     * the others.
     */
    private Object logLock;
    private EventBus eventBus;
    public boolean updateInProgress;
    private Object updateLock;
    private Object locationLock;
    protected Object setupLock;
    private ServiceConnection serviceConnection;
    protected EventListener cityChangeListener;
    /**
     * The listener that the service connection adds to and removes from the location service.
     */
    protected com.google.android.gms.location.e locationListener;

    public MeteoservisApplication() {
        licenseState = 0;
        apiKey = "";
        payload = null;
        serviceBound = false;
        debuggable = false;
        started = false;
        logLock = new Object();
        eventBus = new EventBus();
        updateInProgress = false;
        updateLock = new Object();
        locationLock = new Object();
        setupLock = new Object();
        // The connection and the listeners keep a reference to this application and write its
        // fields directly.
        serviceConnection = new LocationServiceConnection(this);
        cityChangeListener = new CityChangeListener(this);
        locationListener = new LocationUpdateListener(this);
        this.locationListener = new AutoLocationListener(this);
    }

    /**
     * Appends the descriptor of situation id to pages and applies the stored flags only while the
     * situation itself is visible. An invisible situation is forced hidden and disabled but keeps
     * its showInWidget flag. An id with no situation adds nothing.
     */
    private void addPage(int id, boolean visible, boolean enabled, boolean showInWidget) {
        Situation page = pageSet.getSituation(id);
        if (page != null) {
            PageDescriptor descriptor = page.getInfo();
            if (descriptor != null) {
                if (page.isVisible()) {
                    descriptor.setVisible(visible);
                    descriptor.setEnabled(enabled);
                    descriptor.setShowInWidget(showInWidget);
                } else {
                    descriptor.setVisible(false);
                    descriptor.setEnabled(false);
                }
            }
            pages.add(descriptor);
        }
    }

    private String readVersionName() {
        String string = "?";
        try {
            string = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // version stays "?"
        }
        return string;
    }

    /**
     * Reads the raw cities resource byte by byte into memory and passes the text to
     * CityManager.writeCitiesFile. Any failure is swallowed, so prepareStorage tries again on a
     * later start while cities.dat is still absent.
     */
    private void copyCitiesFromResources() {
        InputStream input = getResources().openRawResource(R.raw.cities);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            for (int read = input.read(); read != -1; read = input.read()) {
                output.write(read);
            }
            input.close();
            CityManager.writeCitiesFile(this, output.toString());
        } catch (Exception ex) {
        }
    }

    /**
     * The true branch does not touch params, which lets onCreate call it before params exists. The
     * false branch returns the last params entry, which onCreate fills from the Android ID.
     */
    public final String getSystemId(boolean forceAndroidDevice) {
        return forceAndroidDevice ? this.refColor : params[params.length - 1];
    }

    /**
     * Writes an entry when the build is debuggable, or when the system_log preference (on by
     * default) is set and the level is ERROR. Appending happens under logLock, so entries from
     * concurrent callers do not interleave.
     */
    public final void writeLog(int logLevel, String logMessage) {
        boolean writeIt = PrefsHelper.getBoolean2("system_log", PrefsHelper.TRUE.booleanValue(), this);
        if (debuggable || (writeIt && logLevel == LogLevel.ERROR)) {
            writeIt = true;
        } else {
            writeIt = false;
        }
        synchronized (logLock) {
            if (writeIt) {
                try (BufferedWriter bufferedWriter =
                            new BufferedWriter(new FileWriter(dataDir + "/meteoservislog.txt", true))) {
                    LocalCalendar localCalendar = new LocalCalendar(TimeZone.getDefault());
                    // The header shows a level, then the date with the month shifted by one, then
                    // the time. Minutes and seconds below 10 get a leading zero, so 7 shows as
                    // "07".
                    bufferedWriter.write("# "
                            + (logLevel == LogLevel.INFO ? "Info - " : "Error - ")
                            + localCalendar.get(LocalCalendar.DAY_OF_MONTH) + "." + (localCalendar.get(LocalCalendar.MONTH) + 1)
                            + "." + localCalendar.get(LocalCalendar.YEAR) + " "
                            + localCalendar.get(LocalCalendar.HOUR_OF_DAY) + ":"
                            + ((localCalendar.get(LocalCalendar.MINUTE) < 10) ? "0" : "") + localCalendar.get(LocalCalendar.MINUTE) + ":"
                            + ((localCalendar.get(LocalCalendar.SECOND) < 10) ? "0" : "") + localCalendar.get(LocalCalendar.SECOND)
                            + " - v" + appVersion
                            + " =====================\n");
                    bufferedWriter.write(logMessage);
                    // The blank line separates this entry from the next header.
                    bufferedWriter.write("\n\n");
                } catch (Exception ex) {
                    // a failing log write is ignored
                }
            }
        }
    }

    public final void setLastLocation(Location location) {
        synchronized (locationLock) {
            currentLocation = location;
        }
    }

    /**
     * Sets the running flag from the event type, then forwards every event, of any type, to the
     * bus. Posting happens after updateLock is released, so listeners run without holding it.
     */
    public final void onUpdateEvent(Event event) {
        synchronized (updateLock) {
            if (event.getType() == "update_started") {
                updateInProgress = true;
            } else if (event.getType() == "all_updates_finished") {
                updateInProgress = false;
            }
        }
        this.eventBus.postEvent(event);
    }

    /**
     * Puts the exception text first and then one stack frame per line, and writes the result at
     * ERROR level, so the system_log and debuggable checks still apply.
     */
    public final void logException(Exception ex) {
        String msg = "";
        for (StackTraceElement ste : ex.getStackTrace()) {
            msg += ste.toString() + "\n";
        }
        writeLog(LogLevel.ERROR, ex.toString() + "\n" + msg);
    }

    public abstract void notifyWidget(String action);

    public abstract void notifyWidgetUpdate(String action, int widgetType, int widgetId);

    public final void addListener(String type, EventListener listener) {
        this.eventBus.addListener(type, listener);
    }

    /**
     * Same format as logException, but it accepts any Throwable, Errors included.
     */
    public final void logThrowable(Throwable ex) {
        String msg = "";
        for (StackTraceElement ste : ex.getStackTrace()) {
            msg += ste.toString() + "\n";
        }
        writeLog(LogLevel.ERROR, ex.toString() + "\n" + msg);
    }

    public final void removeListener(String type, EventListener listener) {
        this.eventBus.removeListener(type, listener);
    }

    /**
     * Rebuilds pages from the current_situation_pg_descr preference, which has two formats told
     * apart by the presence of '#'. Both branches also go over situations 2 to 9, so any of them
     * missing from the stored text is added as a shown, enabled page.
     */
    protected final void loadPages() {
        pages.clear();
        String descr = PrefsHelper.getString2("current_situation_pg_descr", "", this);
        // An empty preference takes the '#' branch: its single empty entry parses to id 0 and is
        // skipped, so situations 2 to 9 are all added with default flags.
        if (descr.length() > 0 && !descr.contains("#")) {
            // older format: comma separated ids, a shown page is stored as id * 100
            ArrayList<Integer> shownIds = new ArrayList<>();
            ArrayList<Integer> hiddenIds = new ArrayList<>();
            for (String part : descr.split(",")) {
                int id = 0;
                try {
                    id = Integer.parseInt(part);
                } catch (Exception ex) {
                }
                // A part that does not parse stays 0 and is ignored.
                if (id > 0) {
                    // Example: "300,5" gives shown id 3 and hidden id 5.
                    if (id > 99) {
                        shownIds.add(Integer.valueOf(id / 100));
                    } else {
                        hiddenIds.add(Integer.valueOf(id));
                    }
                }
            }
            // Eight null slots let descriptors be placed by position; slots that stay null are
            // removed afterwards.
            for (int i = 0; i < 8; i++) {
                pages.add(null);
            }
            int newPages = 0;
            for (int id = 2; id <= 9; id++) {
                Situation page = pageSet.getSituation(id);
                if (page != null) {
                    PageDescriptor descriptor = page.getInfo();
                    // A shown page's index in shownIds is its position. Hidden pages follow all
                    // shown ones, and pages missing from both lists follow the hidden ones.
                    int index = shownIds.indexOf(id);
                    if (index >= 0) {
                        descriptor.setVisible(true);
                        descriptor.setEnabled(true);
                        pages.set(index, descriptor);
                    } else {
                        int hiddenIndex = hiddenIds.indexOf(id);
                        if (hiddenIndex >= 0) {
                            descriptor.setVisible(false);
                            descriptor.setEnabled(false);
                            pages.set(hiddenIndex + shownIds.size(), descriptor);
                        } else {
                            descriptor.setVisible(true);
                            descriptor.setEnabled(true);
                            // With shown [3] and hidden [5], situation 2 lands at 2, situation 3
                            // at 0, situation 4 at 3 and situation 5 at 1.
                            pages.set(shownIds.size() + hiddenIds.size() + newPages, descriptor);
                            newPages++;
                        }
                    }
                    // An invisible situation overrides whatever the stored text says.
                    if (!page.isVisible()) {
                        descriptor.setVisible(false);
                        descriptor.setEnabled(false);
                    }
                }
            }
            // Walking backwards keeps the indexes still to be checked from shifting as nulls are
            // removed.
            for (int i = pages.size() - 1; i >= 0; i--) {
                if (pages.get(i) == null) {
                    pages.remove(i);
                }
            }
            // When pages were added, saving stores the list in the '#' format, so the next load
            // takes the other branch.
            if (newPages > 0) {
                savePages();
            }
        } else {
            // current format: "id;visible;enabled[;showInWidget]" entries separated by '#'
            ArrayList<Integer> ids = new ArrayList<>();
            // Example: "3;1;0;1#5;0;0" adds situation 3 as shown, disabled and in the widget, then
            // situation 5 as hidden and disabled, each subject to the situation's own visibility.
            for (String entry : descr.split("#")) {
                String[] values = entry.split(";");
                int id = 0;
                try {
                    id = Integer.parseInt(values[0]);
                } catch (Exception ex) {
                }
                // A missing or unparsable flag defaults to true, so an entry that holds only an id
                // is shown and enabled.
                boolean visible = true;
                try {
                    visible = Integer.parseInt(values[1]) != 0;
                } catch (Exception ex) {
                }
                boolean enabled = true;
                try {
                    enabled = Integer.parseInt(values[2]) != 0;
                } catch (Exception ex) {
                }
                if (id != 0) {
                    ids.add(Integer.valueOf(id));
                    addPage(id, visible, enabled, values.length > 3 && values[3].equals("1"));
                }
            }
            for (int id = 2; id <= 9; id++) {
                if (!ids.contains(id)) {
                    addPage(id, true, true, false);
                }
            }
        }
        // A page is loaded once its stored settings stand; tab 3 refreshes loaded pages only.
        for (PageDescriptor descriptor : pages) {
            descriptor.setLoaded(true);
        }
    }

    public final void savePages() {
        String descr = "";
        // Descriptors are joined in list order, so the saved order is the order loadPages
        // restores.
        for (PageDescriptor descriptor : pages) {
            if (!descr.equals("")) {
                descr = descr + "#";
            }
            // Each page becomes "id;visible;enabled;showInWidget" with 1 or 0, and entries are joined by '#'.
            // This is the format loadPages reads back.
            descr = descr + Integer.toString(descriptor.getSituationId()) + ";" + (descriptor.isVisible().booleanValue() ? "1" : "0") + ";"
                    + (descriptor.isEnabled().booleanValue() ? "1" : "0") + ";" + (descriptor.isShowInWidget() ? "1" : "0");
        }
        PrefsHelper.putString("current_situation_pg_descr", descr, this);
    }

    public abstract void refreshWidgets();

    public abstract int getPageCount();

    public abstract String getSignature();

    public abstract String getPackageSignature();

    /**
     * Starts and binds the location service when auto_location is on; otherwise unbinds it if
     * bound and stops it. serviceBound is cleared here because Android does not call
     * onServiceDisconnected for an explicit unbind.
     */
    public final void updateLocationService() {
        boolean autoLocation = PrefsHelper.getBoolean2("auto_location", PrefsHelper.FALSE.booleanValue(), this);
        Intent intent = new Intent(this, LocationService.class);
        if (autoLocation) {
            startService(intent);
            bindService(new Intent(this, LocationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
            stopService(intent);
        }
    }

    /**
     * When storage is mounted, creates the data directory, copies the cities file in if cities.dat
     * is absent from internal files, and writes an empty .nomedia marker so media scanners skip
     * the folder. Read-only storage throws "cannot write to external storage", and missing storage
     * throws "external storage not found".
     */
    protected final void prepareStorage() {
        try {
            String state = Environment.getExternalStorageState();
            if ("mounted".equals(state)) {
                File dir = new File(dataDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!new File(getFilesDir(), "cities.dat").exists()) {
                    copyCitiesFromResources();
                }
                if (!new File(dataDir, ".nomedia").exists()) {
                    try {
                        File noMedia = new File(dataDir, ".nomedia");
                        OutputStream stream = new FileOutputStream(noMedia);
                        OutputStreamWriter writer = new OutputStreamWriter(stream);
                        writer.write("");
                        stream.flush();
                        writer.close();
                    } catch (Exception ex) {
                        // A failed marker write is logged and does not stop setup.
                        logException(ex);
                    }
                }
                // The return keeps the mounted case away from the error throws below.
                return;
            }
            if ("mounted_ro".equals(state)) {
                throw new Exception("Nelze zapisovat na extern\u00ed \u00falo\u017ei\u0161t\u011b!");
            }
            throw new Exception("Extern\u00ed \u00falo\u017ei\u0161t\u011b nenalezeno!");
        } catch (Throwable thrown) {
            // Anything caught here, including the two exceptions just thrown, leaves as the
            // original throwable without wrapping.
            throw rethrow(thrown);
        }
    }

    /**
     * Does its work only while licenseState is 0, and any exception marks the state invalid (2).
     * The expected number is the tag of one day label in a newly inflated graph layout, picked by
     * comparing getPageCount with AppState levels.
     */
    public final void verifyLicense() {
        try {
            if (licenseState == 0) {
                long expected = Long.parseLong(((TextView) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.layout_page_graph, null)
                        .findViewById(getPageCount() == AppState.LITE ? R.id.tvDay1
                                : getPageCount() == AppState.STANDARD ? R.id.tvDay2 : R.id.tvDay3)).getTag()
                        .toString());
                // Classes and methods named by params[0] to params[4] are looked up by reflection.
                // The method named by params[2] runs on this application to produce a source
                // string.
                Class<?> firstClass = Class.forName(params[0]);
                Class<?> secondClass = Class.forName(params[1]);
                getResources().getColor(R.color.ccolor);
                Method sourceMethod = MeteoservisApplication.class.getMethod(params[2]);
                Method transformMethod = firstClass.getMethod(params[3], String.class);
                Method valueMethod = secondClass.getMethod(params[4]);
                String source = (String) sourceMethod.invoke(this);
                // The third public constructor of the first class is given the source, the
                // params[3] method transforms it with params[5], and params[4] reads a long that
                // is compared with the expected tag.
                if (((Long) valueMethod.invoke(transformMethod.invoke(firstClass.getConstructors()[2].newInstance(source), params[5]))).longValue()
                        == expected) {
                    licenseState = 1;
                } else {
                    licenseState = 2;
                }
                // Only a match goes on to the check of the first signing certificate, as a char
                // string, against getSignature. A mismatch or a failed lookup sets 2.
                if (licenseState != 2) {
                    try {
                        if (!getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString()
                                .equals(getSignature())) {
                            licenseState = 2;
                        } else {
                            licenseState = 1;
                        }
                    } catch (Exception ex) {
                        licenseState = 2;
                    }
                }
            }
        } catch (Exception ex) {
            licenseState = 2;
        }
    }

    public final boolean isLicensed() {
        // True while the state is unchecked (0) or valid (1), so callers that run before
        // verifyLicense see the app as licensed.
        return licenseState != 2;
    }

    public final Location getLastLocation() {
        synchronized (locationLock) {
            return currentLocation;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed first, so failures later in setup reach the crash handler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        debuggable = ((this.getApplicationInfo()).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        appVersion = readVersionName();
        this.refColor = String.valueOf(getResources().getColor(R.color.refcolor));
        imageAlpha = PrefsHelper.getInt2("image_alpha", 255, this);
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

            ConfigurationInfo cfg = am.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL
            // ES 2.0.
            glEs2Supported = (cfg.reqGlEsVersion >= 0x20000);
        } catch (Exception e) {
            glEs2Supported = false;
        }

        // show the action bar overflow button even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);

            // Reaching the private framework field by reflection can fail; any failure leaves the
            // default menu behaviour in place.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }

        // refColor is already set above, so this returns its string.
        String iv = getSystemId(true);
        // The text passes through MiscUtils.decrypt with the refcolor string as its first
        // argument, and the result supplies every params entry before the last.
        String ak = MiscUtils.decrypt(iv, "HOX2//k9ncmHEZfM26TGByeBUFQ1ubvjlngisT0UWk12SiobxiOSEmHyHrS5V2qYXXuMssdoBogkwvMjHjXPdyIxSmjyj1X9u0qgw2qpxPjJ0i1OuHFmTdvj/IsxENHe7wMEYRubPNJGJva6W95Gx2WBfoFGNfLEwnpFZfw8RRmRiWLeYpEgN5K6GprTJqi37pftRMB4Iw4=");
        String aad = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // When no Android ID comes back, the refcolor string takes its place at the end of params.
        if (aad == null || aad == "") aad = getSystemId(true);
        // Example: a result of "a#b" and an ID of "x" give params {a, b, x}.
        params = (ak + '#' + aad).split("#");

        alarmScheduler = new UpdateAlarmScheduler(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        pages = new ArrayList<PageDescriptor>();
        dataStore = new DataStore();
        dataStore.init();
        scheduler = new UpdateScheduler(this);
        // The scheduler starts after the other fields set here have been assigned.
        scheduler.start();
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw rethrow(t), so the call still
        // counts as ending the method.
        throw (T) thrown;
    }
}
