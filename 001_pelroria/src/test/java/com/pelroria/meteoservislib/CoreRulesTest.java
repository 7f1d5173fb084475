package com.pelroria.meteoservislib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DataServer;

/** Rules the jobs rest on: when an update is due, the edition's settings, the calendar and its texts. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private static final long MINUTE = 60L * 1000L;
    private static final long DAY = 24L * 60L * MINUTE;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DataServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // the data dir is fixed for the JVM: leave no forecast to later tests
        new File(MeteoservisApplication.dataDir, "forecast.txt").delete();
    }

    @Test
    public void updateIsDueByGateWindowAndRetry() throws Exception {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        ForecastCache forecast = (ForecastCache) app.pageSet.getSituation(1);
        assertFalse(forecast.shouldUpdate(false));      // fresh install: behind the licence gate
        Host.openGate(app);
        assertTrue(forecast.shouldUpdate(false));       // never downloaded

        // windows: the forecast is published daily at 06:35 UTC, radar every 15 minutes from 00:05
        long now = new LocalCalendar().getTimeInMillis();
        LocalCalendar first = forecast.getFirstUpdate();
        assertEquals("06:35", first.formatTime());
        assertTrue(first.getTimeInMillis() >= now && first.getTimeInMillis() - now <= DAY);
        long windowStart = forecast.getWindowStart().getTimeInMillis();
        assertEquals(first.getTimeInMillis() - DAY, windowStart);
        LocalCalendar radar = app.pageSet.getSituation(2).getFirstUpdate();
        assertEquals(5, radar.get(Calendar.MINUTE) % 15);
        assertTrue(radar.getTimeInMillis() >= now && radar.getTimeInMillis() - now < 15 * MINUTE);

        // a stored forecast (model run known): due only when the last download precedes the window
        LocalCalendar run = new LocalCalendar();
        Files.write(new File(MeteoservisApplication.dataDir, "forecast.txt").toPath(), (run.get(Calendar.YEAR) + ","
                + (run.get(Calendar.MONTH) + 1) + "," + run.get(Calendar.DATE) + ",0,0\n").getBytes());
        forecast.loadFile();
        PrefsHelper.putLong("forecast_last_update", windowStart + MINUTE, app);
        assertFalse(forecast.shouldUpdate(false));
        PrefsHelper.putLong("forecast_last_update", windowStart - MINUTE, app);
        assertTrue(forecast.shouldUpdate(false));

        // a failed download (the server has no file) schedules a retry 15 minutes on
        server = Host.serve(folder.getRoot());
        long before = System.currentTimeMillis();
        forecast.prepare();
        long retry = PrefsHelper.getLong2("forecast_next_try", 0L, app);
        assertTrue(retry >= before + 15 * MINUTE && retry <= System.currentTimeMillis() + 15 * MINUTE);
        assertFalse(forecast.shouldUpdate(false));
        PrefsHelper.putLong("forecast_next_try", before - MINUTE, app);
        assertTrue(forecast.shouldUpdate(false));
    }

    @Test
    public void liteSettingsGiveThreeDayColumns() {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        ForecastCache forecast = (ForecastCache) app.pageSet.getSituation(1);
        // 52172800 = 0x031C1800: byte i from the top
        assertEquals(3, forecast.getSettingValue(0));
        assertEquals(0x1C, forecast.getSettingValue(1));
        assertEquals(0x18, forecast.getSettingValue(2));
        assertEquals(0, forecast.getSettingValue(3));
    }

    @Test
    public void localCalendarIsUtcAndFormatsInItsOwnZone() {
        assertEquals("UTC", new LocalCalendar().getTimeZone().getID());
        LocalCalendar time = new LocalCalendar(2024, 6, 15, 7, 5, 0);
        assertEquals(Instant.parse("2024-07-15T07:05:00Z").toEpochMilli(), time.getTimeInMillis());
        assertEquals("07:05", time.formatTime());
        assertEquals("15.7.2024", time.formatDate());
        assertEquals("15.7.", time.getDateText());
        assertEquals("Po 15.7.", time.formatDayAndDate());

        LocalCalendar prague = new LocalCalendar(TimeZone.getTimeZone("Europe/Prague"));
        prague.setTimeInMillis(time.getTimeInMillis());
        assertEquals("09:05", prague.formatTime());
        LocalCalendar copy = new LocalCalendar(prague);
        copy.subtractInterval(new ClockTime(10, 0, 0));
        assertEquals("23:05 14.7.2024", copy.formatTime() + " " + copy.formatDate());

        String[] days = {"Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek", "Sobota", "Neděle"};
        for (String day : days) {
            assertEquals(day, time.getDayName());
            time.addInterval(new ClockTime(24, 0, 0));
        }
        assertTrue(new LocalCalendar().isToday());
        assertFalse(time.isToday());
    }
}
