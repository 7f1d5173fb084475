package com.pelroria.meteoservislib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.BootCompletedReceiver;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.service.AppWidgetUpdateService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/** J17: the update alarm, the UpdateService run it starts, and the alarm restored after boot / media mount. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DataServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void freshInstallArmsAlarmWhoseRunUpdatesDueForecastAndRearms() throws Exception {
        MeteoservisApp app = Host.prepare();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The slot is bounded by the times before and after arming, in case a minute boundary
        // falls between them.
        long before = System.currentTimeMillis();
        app.refreshWidgets();
        ScheduledAlarm alarm = onlyAlarm(alarms, nextSlot(before), nextSlot(System.currentTimeMillis()));

        String forecast = forecastFile(app);
        // With ASCII text before it, '#' and the zeros bring the file to 1023 bytes. The two UTF-8
        // bytes of ° are then bytes 1023 and 1024, so decoding each 1024-byte chunk on its own
        // breaks the comparison below. The file must stay under 1022 characters, or repeat throws.
        forecast += "#" + "0".repeat(1022 - forecast.length()) + "°\n"; // a character across the first 1024-byte read
        File served = new File(folder.getRoot(), "data/forecast.txt");
        served.getParentFile().mkdirs();
        Files.writeString(served.toPath(), forecast);
        // The server starts and the gate opens only after the alarm is armed; arming needs
        // neither.
        server = Host.serve(folder.getRoot());
        Host.openGate(app);

        // the alarm fires: the system starts the service its PendingIntent names
        shadowOf(alarms).fireAlarm(alarm);
        ServiceController<UpdateService> run = Robolectric.buildService(UpdateService.class,
                Host.nextStarted(app, UpdateService.class)).create();
        ShadowLooper.idleMainLooper();
        run.startCommand(0, 1);
        // The run works off the main thread and stops itself when done.
        Host.await("not done", () -> shadowOf(run.get()).isStoppedBySelf());
        // Lower bound for the re-armed alarm, taken after the run.
        before = System.currentTimeMillis();
        run.destroy();

        assertEquals(forecast, Files.readString(new File(MeteoservisApplication.dataDir, "forecast.txt").toPath()));
        ForecastCache cache = (ForecastCache) app.pageSet.getSituation(1);
        // The first slot holds 68 °F: (68 - 32) × 5 / 9 = 20 °C.
        assertEquals(8, cache.getForecasts().size());
        assertEquals(20, cache.getDay(0).getCelsius());
        onlyAlarm(alarms, nextSlot(before), nextSlot(System.currentTimeMillis()));
    }

    @Test
    public void bootAndMediaMountRestoreTheStoredAlarm() throws Exception {
        MeteoservisApp app = Host.prepare();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.refreshWidgets();
        ScheduledAlarm stored = shadowOf(alarms).getNextScheduledAlarm();
        // a reboot loses the alarm; the app keeps its time
        alarms.cancel(stored.operation);

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ServiceController<RestoreAlarmService> restore = Robolectric.buildService(RestoreAlarmService.class,
                Host.nextStarted(app, RestoreAlarmService.class)).create().startCommand(0, 1);
        Host.await("not done", () -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        restore.destroy();
        // Restored at the stored time, not at a newly computed slot.
        assertEquals(stored.triggerAtTime, onlyAlarm(alarms, stored.triggerAtTime, stored.triggerAtTime).triggerAtTime);

        // mounted media announced before the storage reports it: the receiver waits off the main thread
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_CHECKING);
        // So that only services started by the mount broadcast are counted below.
        shadowOf(app).clearStartedServices();
        long sent = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED)); // Robolectric keeps no data scheme of a manifest filter
        ShadowLooper.idleMainLooper();
        assertTrue(System.currentTimeMillis() - sent < 10000); // not the 20 s of the wait
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Two starts: RestoreAlarmService and the widget update.
        Host.await("alarm not restored", () -> shadowOf(app).getAllStartedServices().size() == 2);
        assertNotNull(Host.nextStarted(app, RestoreAlarmService.class));
        assertEquals("UPDATE_WIDGET", Host.nextStarted(app, AppWidgetUpdateService.class).getAction());
    }

    /** The one scheduled alarm: at the next slot (between the bounds) plus up to 59 s, stored, aimed at UPDATE_DATA. */
    private static ScheduledAlarm onlyAlarm(AlarmManager alarms, long from, long to) {
        List<ScheduledAlarm> all = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, all.size());
        ScheduledAlarm alarm = all.get(0);
        // The upper bound is one minute past the last possible slot, because the trigger is a slot
        // plus up to 59 s.
        assertTrue(alarm.triggerAtTime + " not in slot " + from, alarm.triggerAtTime >= from && alarm.triggerAtTime < to + 60000);
        // The trigger time is kept in preferences; the app keeps it across a reboot.
        assertEquals(alarm.triggerAtTime, PrefsHelper.getLong2("autoupd_alarm_millis", 0L, Host.app()));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UpdateService.class.getName(), fired.getComponent().getClassName());
        assertEquals("com.pelroria.meteoservislib.action.UPDATE_DATA", fired.getAction());
        return alarm;
    }

    /**
     * The first slot at or after t of the lite sources, all auto-updating on a fresh install: radar and
     * satellite every 15 min from :05 (the forecast's 06:35 among them), the German radar from :12, synop
     * 3-hourly from 01:00 (UTC).
     */
    private static long nextSlot(long t) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Rounded up to a whole minute: 1 ms past a minute moves to the next one, and a whole
        // minute stays as it is.
        c.setTimeInMillis((t + 59999) / 60000 * 60000);
        // Slots are minutes :05, :20, :35, :50 and :12, :27, :42, :57 of each hour, and :00 of
        // hours 1, 4, 7 ... 22.
        while (c.get(Calendar.MINUTE) % 15 != 5 && c.get(Calendar.MINUTE) % 15 != 12
                && !(c.get(Calendar.MINUTE) == 0 && c.get(Calendar.HOUR_OF_DAY) % 3 == 1)) {
            c.add(Calendar.MINUTE, 1);
        }
        return c.getTimeInMillis();
    }

    /** A forecast file for the selected city's grid point: 8 three-hourly slots from the current one, 20 °C first. */
    private static String forecastFile(MeteoservisApp app) {
        City city = app.cityManager.getSelectedCity();
        if (city == null) {
            city = app.cityManager.getDefaultCity();
        }
        return Host.forecast(Host.slotNow(), Host.slotNow(), 8, Arrays.asList(app.geoGrid.findNearestGridKey(city)),
                (point, i) -> (68 - i) + ",-2,SW 15,0.0,1015,40");
    }
}
