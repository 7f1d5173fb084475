/*
 * Checks when a download is due and how intervals and unset preferences resolve. The forecast
 * source is walked in order: licence gate closed, gate opened with nothing downloaded, its
 * publication windows, then a stored forecast whose last download falls just after or just before
 * the window start. Both tests share the JVM-wide data directory, so tearDown removes
 * forecast.txt.
 */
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
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules the jobs rest on: when an update is due. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    private static final long MINUTE = 60L * 1000L;
    private static final long DAY = 24L * 60L * MINUTE;

    @After
    public void tearDown() {
        // the data dir is fixed for the JVM: leave no forecast to later tests
        new File(MeteoservisApplication.dataDir, "forecast.txt").delete();
    }

    @Test
    public void updateIsDueByGateAndWindow() throws Exception {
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
        // The next publication lies within the coming day, never in the past.
        assertTrue(first.getTimeInMillis() >= now && first.getTimeInMillis() - now <= DAY);
        long windowStart = forecast.getWindowStart().getTimeInMillis();
        // The window opens exactly one day before the next publication, so with the next one at
        // 06:35 tomorrow it opened at 06:35 today.
        assertEquals(first.getTimeInMillis() - DAY, windowStart);
        LocalCalendar radar = app.pageSet.getSituation(2).getFirstUpdate();
        // Radar minutes run 05, 20, 35, 50, each leaving 5 after division by 15.
        assertEquals(5, radar.get(Calendar.MINUTE) % 15);
        assertTrue(radar.getTimeInMillis() >= now && radar.getTimeInMillis() - now < 15 * MINUTE);

        // a stored forecast (model run known): due only when the last download precedes the window
        LocalCalendar run = new LocalCalendar();
        // Calendar months are 0-based, so one is added to write the month as a 1-based number.
        Files.write(new File(MeteoservisApplication.dataDir, "forecast.txt").toPath(), (run.get(Calendar.YEAR) + ","
                + (run.get(Calendar.MONTH) + 1) + "," + run.get(Calendar.DATE) + ",0,0\n").getBytes());
        // The file must be read first so that the model run is known when shouldUpdate decides.
        forecast.loadFile();
        PrefsHelper.putLong("forecast_last_update", windowStart + MINUTE, app);
        assertFalse(forecast.shouldUpdate(false));
        PrefsHelper.putLong("forecast_last_update", windowStart - MINUTE, app);
        assertTrue(forecast.shouldUpdate(false));
    }

    @Test
    public void intervalsKeepEveryPartAndUnsetValuesTheirDefault() {
        MeteoservisApp app = Host.prepare();
        // Four parts give days, hours, minutes and seconds: one day and 10 h make 34 h, plus 30
        // min and 15 s.
        assertEquals(((24 + 10) * 60 + 30) * MINUTE + 15000L, new ClockTime(1, 10, 30, 15).getMillis());
        assertEquals(10 * MINUTE + 15000L, new ClockTime(0, 10, 15).getMillis());
        // A key never written returns the given default.
        assertEquals(-1L, PrefsHelper.getLong2("never_stored", -1L, app));
        assertEquals(0.5f, PrefsHelper.getFloatPref("never_stored", 0.5f, app), 0f);
    }
}
