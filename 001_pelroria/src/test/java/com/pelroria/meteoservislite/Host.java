package com.pelroria.meteoservislite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.service.LocationService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/**
 * The host's part under Robolectric: what the device and the system do for the app (mounted storage,
 * a bindable LocationService, the data server reached through a proxy setting).
 */
public final class Host {
    /**
     * One hour in milliseconds, 3,600,000; it is long, so products such as i * 3 * HOUR never
     * overflow int.
     */
    public static final long HOUR = 60L * 60L * 1000L;

    public static MeteoservisApp app() {
        return (MeteoservisApp) RuntimeEnvironment.getApplication();
    }

    /** External storage mounted, LocationService bindable; the network is up by Robolectric's default. */
    public static MeteoservisApp prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MeteoservisApp app = app();
        // as on a device, unbinding does not report a disconnection
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // A real created service, so bindService hands the app the binder its onBind returns; the
        // shadow gives it only for this ComponentName.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.onBind(null));
        return app;
    }

    /** Serves the files under root as the data server; the app's fixed hosts reach it as a proxy. */
    public static DataServer serve(File root) throws java.io.IOException {
        DataServer server = new DataServer(root);
        // The port comes from start(), so the server must be started before the proxy properties
        // are set.
        int port = server.start();
        // These are JVM-wide system properties, so every plain http connection in the test JVM
        // goes through this proxy, whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** Tests of gated jobs begin behind the licence gate: the test opens it here, never the app. */
    public static void openGate(MeteoservisApplication app) throws Exception {
        // Reflection ties this to a private int field named licenseState; renaming it or changing
        // its type makes this throw.
        Field state = MeteoservisApplication.class.getDeclaredField("licenseState");
        state.setAccessible(true);
        state.setInt(app, 1);
        app.scheduler.state = 0;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 20 ms sleep, so about 20 s; a condition that already holds skips
        // the loop entirely.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails with the given message.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Waits for the data store's downloads, then runs what they posted to the UI. */
    public static void awaitDownloads(MeteoservisApplication app) throws InterruptedException {
        await("downloads still running", () -> !app.dataStore.isBusy());
        // isBusy() going false does not run what the downloads posted; this idle does.
        ShadowLooper.idleMainLooper();
    }

    /** The next start of the given service (earlier starts of others are skipped), or null. */
    public static Intent nextStarted(Application app, Class<?> service) {
        // getNextStartedService consumes the queue, so starts skipped here are gone for later
        // calls.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** The start of the current 3-hour forecast slot. */
    public static long slotNow() {
        // Integer division floors to a 3-hour boundary counted from the epoch, so slots start at
        // 00, 03, 06 … UTC; 10:47 UTC gives 09:00 UTC.
        return System.currentTimeMillis() / (3 * HOUR) * (3 * HOUR);
    }

    /**
     * A forecast file as the data server gives it: the model run, then for each grid point its
     * 3-hourly lines from first on, values(point, slot) after each line's time (all in UTC).
     */
    public static String forecast(long run, long first, int slots, List<String> points,
            BiFunction<Integer, Integer, String> values) {
        // The run line has no leading zeros (hour 3 gives "3"), while slot lines are zero-padded
        // "dd.MM,HH:mm," with a trailing comma so the values follow directly.
        StringBuilder text = new StringBuilder(utc("yyyy,M,d,H,m", run)).append('\n');
        for (int p = 0; p < points.size(); p++) {
            text.append('#').append(points.get(p)).append('\n');
            for (int i = 0; i < slots; i++) {
                text.append(utc("dd.MM,HH:mm,", first + i * 3 * HOUR)).append(values.apply(p, i)).append('\n');
            }
        }
        return text.toString();
    }

    /** Stores a forecast file where ForecastCache keeps the downloaded one. */
    public static void store(String forecast) throws java.io.IOException {
        // The data directory may not exist in a fresh run; if it already exists, mkdirs returns
        // false and nothing else happens.
        new File(MeteoservisApplication.dataDir).mkdirs();
        Files.write(new File(MeteoservisApplication.dataDir, "forecast.txt").toPath(), forecast.getBytes("UTF-8"));
    }

    /** Deletes the radar frames stored by an earlier test. */
    public static void clearFrames() {
        File[] files = new File(MeteoservisApplication.dataDir).listFiles();
        // listFiles gives null when the directory is missing, which the loop guard turns into no
        // work.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith("radczb") || files[i].getName().startsWith("radskb")) {
                files[i].delete();
            }
        }
    }

    private static String utc(String pattern, long time) {
        // Locale.ROOT keeps the digits ASCII whatever the default locale; UTC keeps the file times
        // independent of the machine's zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
