package com.pelroria.meteoservislib.model;

import android.content.res.Resources;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.common.SunCalculator;
import com.pelroria.meteoservislib.common.SunriseSunset;
import com.pelroria.meteoservislib.event.ValueEvent;
import com.pelroria.meteoservislib.exception.ResponseException;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The forecast source (id 1): downloads the forecast file into the data dir and keeps the
 * 3-hourly entries of the selected city's grid point.
 * <p>
 * File format: a first line with the model run time "yyyy,M,d,H,m" (UTC), then for each grid
 * point a line "#" + GeoGrid.formatKey of the point followed by its entries, one per line in the
 * format of {@link ForecastDay#ForecastDay(String, int)}. One file holds every grid point, so a
 * city change only parses the stored file again.
 */
public abstract class ForecastCache extends Situation {
    private static final String FILE_NAME = "forecast.txt";
    /**
     * 3 × 60 × 60 × 1000 = 10,800,000 ms.
     */
    private static final long SLOT_MILLIS = 3L * 60L * 60L * 1000L;

    /**
     * Guards the entry lists, so a parse on the data store's thread and a prune on the UI thread
     * do not mix.
     */
    private Object listLock = new Object();
    /**
     * Guards only the downloader field, so clearData can disconnect a running fetch from another
     * thread.
     */
    private Object downloaderLock = new Object();
    /**
     * Null whenever no fetch runs.
     */
    private HttpFetcher downloader;
    private int settings;
    // content of the stored file, null until loadFile has read it
    private String content = null;
    private boolean loaded = false;
    private boolean valid = false;
    private LocalCalendar modelCalculationTime = null;
    // all entries of the selected grid point from the current slot on
    private List<ForecastDay> forecasts = new ArrayList<ForecastDay>();
    private List<ForecastDay> noonForecasts = new ArrayList<ForecastDay>();
    private List<ForecastDay> nightForecasts = new ArrayList<ForecastDay>();
    private int slotsLeft = 0;

    protected ForecastCache(MeteoservisApplication app) {
        super(app, "forecast_next_try", "autoupdate_forecast", true, true);
    }

    /**
     * Sets referenceTime, interval and retryMinutes of this edition.
     */
    public abstract void initDefaults();

    @Override
    final void initialize() {
        Resources res = app.getResources();
        info = new com.pelroria.meteoservislib.common.PageDescriptor(
                res.getString(R.string.lbl_forecast_title),
                res.getString(R.string.lbl_forecast_descr),
                res.getString(R.string.lbl_forecast_copyright),
                1, false, false, false, this.visible);
        initDefaults();
    }

    @Override
    public final int getId() {
        return 1;
    }

    /**
     * Four settings packed one per byte, setting 0 in the top byte; setting 0 is the number of day
     * columns of the graph.
     */
    public final void initSettings(int packed) {
        settings = packed;
    }

    /**
     * For example 52172800 (0x031C1800) gives 3 for i = 0.
     */
    public final int getSettingValue(int i) {
        // Only i from 0 to 3 is meaningful. With 0x031C1800, i = 1 gives 0x1C = 28 and i = 3 gives
        // 0. i = 4 shifts by -8, which Java takes as 24, so it returns setting 0 again.
        return (settings >>> (24 - 8 * i)) & 0xFF;
    }

    private static File forecastFile() {
        return new File(MeteoservisApplication.dataDir + "/" + FILE_NAME);
    }

    /**
     * Reads the stored file and parses it. Never throws: a missing or unreadable file keeps what
     * is loaded, so on a first run isLoaded() stays false.
     */
    public final void loadFile() {
        BufferedReader reader = null;
        try {
            // readLine drops "\r" and "\n", and each line is rejoined with "\n" alone, so parse's
            // split sees no "\r".
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(forecastFile()), "UTF8"), 8000);
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            content = text.toString();
            loaded = true;
            parse();
        } catch (Exception e) {
            // no stored forecast yet
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Builds the entries of the selected city (or the default city) from the loaded file: the
     * nearest grid point's section, the city's temperature correction, sunrise and sunset in the
     * slot that holds them, the night flag and the icons. Lines that do not parse are skipped.
     */
    public final void parse() {
        City city = app.cityManager.getSelectedCity();
        if (city == null) {
            city = app.cityManager.getDefaultCity();
        }
        // Must equal a trimmed section header line exactly.
        String key = "#" + app.geoGrid.findNearestGridKey(city);
        ArrayList<ForecastDay> entries = new ArrayList<ForecastDay>();
        LocalCalendar calculation = null;
        String text = content;
        if (text != null) {
            // An empty file still gives one empty line, so lines[0] exists.
            String[] lines = text.split("\n");
            calculation = RadarOverlay.parseFrameTime(lines[0].trim());
            // Without a parsable run time, the entries take the current year and no year roll-over
            // is applied.
            int year = (calculation != null ? calculation : new LocalCalendar()).get(Calendar.YEAR);
            boolean inSection = false;
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i].trim();
                if (line.startsWith("#")) {
                    // Only the first matching section is read; its lines must follow its header
                    // without another header in between.
                    if (inSection) {
                        break;
                    }
                    inSection = line.equals(key);
                } else if (inSection && line.length() > 0) {
                    try {
                        ForecastDay day = new ForecastDay(line, year);
                        // Lines carry no year: a January entry of a December run is in the next
                        // year.
                        if (calculation != null && day.getUtcTime().get(Calendar.MONTH)
                                < calculation.get(Calendar.MONTH)) {
                            day.advanceOneYear();
                        }
                        day.adjustTemperature(city.correction);
                        applySunTimes(day, city);
                        day.updateIconResources();
                        entries.add(day);
                    } catch (Exception e) {
                        // malformed line
                    }
                }
            }
        }
        LocalCalendar localCalculation = null;
        if (calculation != null) {
            // Same instant, shown in the device's zone.
            localCalculation = new LocalCalendar(TimeZone.getDefault());
            localCalculation.setTimeInMillis(calculation.getTimeInMillis());
        }
        // Both swapped together, so readers never see a run time from one parse with entries from
        // another.
        synchronized (listLock) {
            modelCalculationTime = localCalculation;
            forecasts = entries;
        }
        pruneOldEntries();
    }

    /**
     * Sunrise and sunset go on the entry whose 3-hour slot [time, time + 3 h) holds them; the
     * entry is night when its time lies before sunrise or from sunset on.
     */
    private static void applySunTimes(ForecastDay day, City city) {
        LocalCalendar time = day.getUtcTime();
        SunriseSunset sun = new SunriseSunset();
        SunCalculator.computeSunriseSunset(city.latitude, city.longitude, time, sun);
        long start = time.getTimeInMillis();
        long end = start + SLOT_MILLIS;
        LocalCalendar sunrise = sun.getSunrise();
        LocalCalendar sunset = sun.getSunset();
        // The interval is half-open. For example, the 06 UTC slot covers 06:00 up to but not
        // including 09:00, so a sunrise at 09:00 goes on the 09 UTC entry.
        if (sunrise != null && sunrise.getTimeInMillis() >= start && sunrise.getTimeInMillis() < end) {
            day.setSunrise(sunrise);
        }
        if (sunset != null && sunset.getTimeInMillis() >= start && sunset.getTimeInMillis() < end) {
            day.setSunset(sunset);
        }
        // When the calculator gives no sunrise or no sunset, no entry is marked night.
        day.setNight(sunrise != null && sunset != null
                && (start < sunrise.getTimeInMillis() || start >= sunset.getTimeInMillis()));
    }

    /**
     * Posts data_changed when the data is marked valid.
     */
    public final void setValid(boolean valid) {
        this.valid = valid;
        if (valid) {
            this.postEvent(new ValueEvent("data_changed", getId()));
        }
    }

    /**
     * Drops the entries whose 3-hour slot has ended, so entry 0 is the current slot, and rebuilds
     * the noon (12 UTC, null for today's once past) and night (0 UTC, from the next) lists and
     * the slot offset.
     */
    public final void pruneOldEntries() {
        synchronized (listLock) {
            long now = new LocalCalendar().getTimeInMillis();
            ArrayList<ForecastDay> current = new ArrayList<ForecastDay>();
            ArrayList<ForecastDay> noon = new ArrayList<ForecastDay>();
            ArrayList<ForecastDay> night = new ArrayList<ForecastDay>();
            for (ForecastDay day : forecasts) {
                // For example, the 09 UTC slot ends at 12:00 and is dropped from exactly 12:00 on.
                if (day.getUtcTime().getTimeInMillis() + SLOT_MILLIS <= now) {
                    continue;
                }
                current.add(day);
                int hour = day.getUtcTime().get(Calendar.HOUR_OF_DAY);
                // A leading null keeps index k on day k. A first entry at 15 UTC gives [null, next
                // day's 12 UTC, ...]; a first entry at 06 UTC puts today's noon at index 0.
                if (current.size() == 1 && hour > 12) {
                    noon.add(null);
                }
                if (hour == 12) {
                    noon.add(day);
                } else if (hour == 0 && current.size() > 1) {
                    night.add(day);
                }
            }
            forecasts = current;
            noonForecasts = noon;
            nightForecasts = night;
            // The graph's day columns begin at 0 UTC, eight 3-hour slots each; this many slots of
            // the first day lie before the first entry.
            slotsLeft = current.isEmpty() ? 0 : current.get(0).getUtcTime().get(Calendar.HOUR_OF_DAY) / 3;
        }
    }

    public final List<ForecastDay> getForecasts() {
        // Parse and prune always replace this list and never change it, so a list handed out here
        // stays as it was.
        return forecasts;
    }

    public final int getSlotsLeft() {
        return slotsLeft;
    }

    public final List<ForecastDay> getNoonForecasts() {
        return noonForecasts;
    }

    public final List<ForecastDay> getNightForecasts() {
        return nightForecasts;
    }

    /**
     * Entry i from the current slot on (0 = now, 1 = the next slot), or null past the end.
     */
    public final ForecastDay getDay(int i) {
        // The field is read once, so a swap between the size check and get cannot mix two lists.
        List<ForecastDay> list = forecasts;
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    /**
     * Index of the first entry later than time, or the entry count when there is none.
     */
    public final int indexAfter(LocalCalendar time) {
        List<ForecastDay> list = forecasts;
        int i = 0;
        // An entry at exactly time is not later, so it is passed over.
        while (i < list.size() && !list.get(i).getUtcTime().after(time)) {
            i++;
        }
        return i;
    }

    /**
     * Run time of the forecast model in the device's zone, or null before a file is parsed.
     */
    public final LocalCalendar getModelCalculationTime() {
        return modelCalculationTime;
    }

    /**
     * Snow rather than rain: the 2 m temperature at most 2 °C and the 850 hPa temperature at most
     * 0 °C.
     */
    public static Boolean isSnow(ForecastDay day) {
        // For example, 1 °C with -2 °C aloft gives true, and 3 °C gives false.
        return day.getCelsius() <= 2 && day.getTemp850() <= 0;
    }

    /**
     * Inversion strength: 850 hPa temperature minus 2 m temperature; positive when it is warmer
     * aloft.
     */
    public static int inversionStrength(ForecastDay day) {
        // For example, 4 °C aloft over -3 °C at the ground gives 7.
        return day.getTemp850() - day.getCelsius();
    }

    /**
     * Downloads the forecast file and stores it, then loads it and marks the data valid. Skipped
     * when unlicensed, the scheduler state is not 0 or the source is hidden. A failure (no server,
     * a body that is not a forecast file) keeps the old file and data and schedules a retry.
     */
    @Override
    public final void prepare() {
        if (app.scheduler.getState() != 0
                || !app.isLicensed() || !isVisible())
            return;
        // Set only after the checks, so an early return leaves loading untouched.
        loading = true;
        try {
            // Cleared before the fetch; any failure below sets it again in the catch.
            resetNextTry();
            String contentStr;
            {
                synchronized (downloaderLock) {
                    // Published under downloaderLock, so clearData on another thread can
                    // disconnect this fetch.
                    downloader = new HttpFetcher();
                }
                contentStr = downloader.fetchString("http://radar-data.example/data/" + FILE_NAME);
                synchronized (downloaderLock) {
                    downloader = null;
                }
            }
            // The first line must parse as a run time and at least one section header must follow.
            // Otherwise nothing is written, the stored file stays and a retry is scheduled.
            if (RadarOverlay.parseFrameTime(contentStr.split("\n")[0].trim()) == null || !contentStr.contains("\n#")) {
                throw new ResponseException();
            }
            FileOutputStream fos = new FileOutputStream(forecastFile());
            fos.write(contentStr.getBytes());
            fos.flush();
            fos.close();
            // Stored before the reload; getUpdateTime and getLastUpdateUtc read this value.
            PrefsHelper.putLong("forecast_last_update", new LocalCalendar().getTimeInMillis(), app);
            // Reads back from disk, so content and entries match the stored file.
            loadFile();
            setValid(true);
            // notify widget
            app.notifyWidget("UPDATE_WIDGET");
        } catch (Exception e) {
            app.logException(e);
            setNextTry();
        } finally {
            // Cleared on success and on any failure.
            loading = false;
        }
    }

    /**
     * Re-reads the stored file.
     */
    @Override
    public final void load() {
        loadFile();
        // loaded never goes back to false, so once a file has been read a later failed read still
        // leaves the data valid.
        setValid(isLoaded());
    }

    /**
     * The forecast has no frames; a request with a count downloads it like prepare().
     */
    @Override
    public final void setFrameCount(int value) {
        // value is ignored.
        prepare();
    }

    /**
     * Aborts the fetch in progress, if any.
     */
    @Override
    public final void clearData() {
        synchronized (downloaderLock) {
            if (downloader != null) {
                // Checked and used under the lock, so prepare cannot clear the field between the
                // check and the call.
                downloader.disconnect();
            }
        }
    }

    @Override
    public final boolean hasData() {
        // Valid data can still be empty when every entry has passed or the city's section is
        // missing.
        return valid && !forecasts.isEmpty();
    }

    /**
     * Time of the last successful download, in the device's zone.
     */
    @Override
    public final LocalCalendar getUpdateTime() {
        LocalCalendar ret = null;
        long timeL = PrefsHelper.getLong2("forecast_last_update", 0L, app);
        // 0 means no download has succeeded yet, and null is returned.
        if (timeL > 0) {
            ret = new LocalCalendar(TimeZone.getDefault());
            ret.setTimeInMillis(timeL);
        }
        return ret;
    }

    @Override
    public final LocalCalendar getLastUpdateUtc() {
        LocalCalendar ret = null;
        long timeL = PrefsHelper.getLong2("forecast_last_update", 0L, app);
        if (timeL > 0) {
            // Same stored instant as getUpdateTime; only the calendar's zone differs.
            ret = new LocalCalendar();
            ret.setTimeInMillis(timeL);
        }
        return ret;
    }

    @Override
    public final LocalCalendar getLatestUpdate() {
        // This is the model's run time, not the download time.
        return getModelCalculationTime();
    }
}
