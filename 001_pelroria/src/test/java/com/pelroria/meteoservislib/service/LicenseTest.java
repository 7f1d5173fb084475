/*
 * Robolectric tests of the licence check: LicenseCheckService runs as the system would run it,
 * refusal and retry answers go straight into LicenseCallback.dontAllow, and the tests read the
 * state left in app.scheduler, which decides which License screen is shown and whether radar
 * frames and data updates are served. The tests see state 2 on a fresh install and after a
 * refusal, 1 after a retry answer, and 0 only when set by hand. Started services and activities
 * are inspected through Robolectric shadows. A stub DataServer is started only by the test that
 * runs an update.
 */
package com.pelroria.meteoservislib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseChecker;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.License;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.RadarOverlay;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.R;
import com.pelroria.meteoservislite.activity.Main;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/** J18: the licence check service, the answers of the (always refusing) licence server and the gate they set. */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * A response code passed to dontAllow; the retry test shows it leaves state 1, with canRetry
     * false until lastChecked is moved an hour back.
     */
    private static final int RETRY = 291;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Stays null in tests that never serve data, hence the null check in tearDown.
     */
    private DataServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void mainStartsCheckThatEndsInvalidAndShowsLicenseScreen() throws Exception {
        MeteoservisApp app = Host.prepare();
        // A fresh install already has state 2, so the unchanged state later shows that the check
        // settled nothing.
        assertEquals(2, app.scheduler.getState());
        Robolectric.buildActivity(Main.class).setup();
        assertFalse(app.isLicensed());

        // Setting up Main is what starts the check; nextStarted yields the intent it queued.
        Intent check = Host.nextStarted(app, LicenseCheckService.class);
        runCheckService(check);
        // the check copied its library but could not load it: the names it needs stay hidden
        assertTrue(new File(app.getFilesDir(), "checklib.jar").exists());
        assertEquals(2, app.scheduler.getState());

        Intent shown = nextLicenseScreen(app);
        // The screen picks its text from MESSAGE_ID; the default 0 means the extra was missing.
        assertEquals(License.MESSAGE_LICENSE_INVALID, shown.getIntExtra("MESSAGE_ID", 0));
        Activity screen = Robolectric.buildActivity(License.class, shown).setup().get();
        assertEquals(app.getString(R.string.lbl_app_license_not_valid, app.getString(R.string.app_name)),
                text(screen, R.id.tvMessage));
        assertEquals("https://play.google.com/store/apps/details?id=com.pelroria.meteoservislite",
                text(screen, R.id.tvMarketLink));
    }

    @Test
    public void refusalLeavesStateInvalidAndGatesFramesAndUpdates() throws Exception {
        MeteoservisApp app = Host.prepare();
        File served = new File(folder.getRoot(), "data/forecast.txt");
        served.getParentFile().mkdirs();
        // The #unrefused marker makes the served file recognisable, so the last assertion can tell
        // whether the update stored exactly this content.
        String forecast = "2026,1,1,0,0\n#unrefused\n01.01,00:00,68,-2,SW 15,0.0,1015,40\n";
        Files.writeString(served.toPath(), forecast);
        server = Host.serve(folder.getRoot());
        app.refreshWidgets();
        // The gate is opened first so the radar yields a frame, giving a baseline that the refusal
        // must then take away.
        Host.openGate(app);
        RadarOverlay radar = (RadarOverlay) app.pageSet.getSituation(2);
        // An index with one entry is written directly, so load finds a frame without any download.
        Files.writeString(new File(app.getFilesDir(), "radczb.pnl").toPath(), "2026,12,12,12,0\n");
        radar.load();
        assertNotNull(radar.getCurrentFrame());

        // the stand-in licence server refuses; LCheck hands its reason on to the service's callback
        LicenseCheckService service = Robolectric.buildService(LicenseCheckService.class).create().get();
        // The callback is called directly: no licence server is contacted, and the refusal alone
        // sets the state.
        new LicenseCallback(service).dontAllow(LicenseChecker.NOT_LICENSED, String.valueOf(LicenseChecker.NOT_LICENSED));
        assertEquals(2, app.scheduler.getState());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The refusal closed the gate, so the frame served a moment ago is now withheld.
        assertNull(radar.getCurrentFrame());
        ServiceController<UpdateService> update = Robolectric.buildService(UpdateService.class,
                new Intent(app, UpdateService.class).setAction("com.pelroria.meteoservislib.action.UPDATE_DATA")).create();
        ShadowLooper.idleMainLooper();
        update.startCommand(0, 1);
        Host.await("not done", () -> shadowOf(update.get()).isStoppedBySelf());
        update.destroy();
        // A null update time shows the update run did not take in the served forecast.
        assertNull(((ForecastCache) app.pageSet.getSituation(1)).getUpdateTime());
        File stored = new File(MeteoservisApplication.dataDir, "forecast.txt");
        // A forecast file may already exist; the assertion fails only if it holds exactly the
        // served content.
        assertFalse(stored.exists() && Files.readString(stored.toPath()).equals(forecast));
    }

    @Test
    public void retryAnswerGivesOldStateRecheckedOnlyWhenCanRetry() throws Exception {
        MeteoservisApp app = Host.prepare();
        LicenseCheckService service = Robolectric.buildService(LicenseCheckService.class).create().get();
        new LicenseCallback(service).dontAllow(RETRY, String.valueOf(RETRY));
        // A retry answer gives the old-confirmation state 1 instead of state 2, and marks the
        // check as just done.
        assertEquals(1, app.scheduler.getState());
        assertFalse(app.scheduler.canRetry());

        // just checked: no new check (the check library is not even copied), the old-confirmation message
        Intent start = new Intent(app, LicenseCheckService.class).putExtra("DISPLAY_MESSAGE", true);
        File library = new File(app.getFilesDir(), "checklib.jar");
        runCheckService(start);
        assertFalse(library.exists());
        Intent shown = nextLicenseScreen(app);
        assertEquals(License.MESSAGE_LICENSE_OLD, shown.getIntExtra("MESSAGE_ID", 0));
        Activity screen = Robolectric.buildActivity(License.class, shown).setup().get();
        assertEquals(app.getString(R.string.lbl_app_license_old), text(screen, R.id.tvMessage));
        assertEquals(View.GONE, screen.findViewById(R.id.tvMarketLink).getVisibility());

        // an hour on, a re-check runs; it cannot load the library and the state stays old
        app.scheduler.lastChecked -= 60L * 60L * 1000L;
        assertTrue(app.scheduler.canRetry());
        runCheckService(start);
        assertTrue(library.exists());
        assertEquals(1, app.scheduler.getState());
        assertEquals(License.MESSAGE_LICENSE_OLD, nextLicenseScreen(app).getIntExtra("MESSAGE_ID", 0));

        // a confirmed licence (state 0) is not checked and shows nothing
        library.delete();
        // State 0 is set directly; with it the service neither copies the library nor queues a
        // screen.
        app.scheduler.state = 0;
        runCheckService(start);
        assertFalse(library.exists());
        // Null means the queue of started activities held no License screen.
        assertNull(nextLicenseScreen(app));
    }

    /** As the system runs it: created, started with the intent, stopped by itself, destroyed. */
    private static void runCheckService(Intent intent) throws InterruptedException {
        // Flags 0 and start id 1, as for a first start.
        ServiceController<LicenseCheckService> check = Robolectric.buildService(LicenseCheckService.class, intent)
                .create().startCommand(0, 1);
        Host.await("not done", () -> shadowOf(check.get()).isStoppedBySelf());
        check.destroy();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Intent nextLicenseScreen(Application app) {
        // getNextStartedActivity removes each intent it returns, so activities started before the
        // License screen are used up and each call sees only later ones.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && License.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
