package com.pelroria.meteoservislib.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.DataServer;

/**
 * The rules the radar jobs rest on (source 2, Radar ČR): when the index is outdated, which frames are
 * missing, which stored frames go, what an undecodable frame does, and that a closed licence gate
 * serves no frame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarOverlayTest {
    private static final long MINUTE = 60L * 1000L;
    /**
     * The newest frame time is now rounded down to a 5-minute step, so 12:07:30 gives 12:05:00 and
     * every frame time is a whole minute.
     */
    private static final long NEWEST = System.currentTimeMillis() / (5 * MINUTE) * (5 * MINUTE);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MeteoservisApp app;
    private DataServer server;

    /** The time of the frame k steps of 5 minutes before the newest. */
    private static long time(int k) {
        // For k = 3 this is 15 minutes before the newest; k * 5 is an int, and the product with
        // MINUTE is a long.
        return NEWEST - k * 5 * MINUTE;
    }

    private static String utc(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Both file names and index lines use UTC, so neither depends on the machine's default
        // time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static File stored(String prefix, long time) {
        return new File(MeteoservisApplication.dataDir, prefix + utc("yyyyMMddHHmm", time) + ".png");
    }

    /** The server's index lists these frames, newest first; a negative time is served undecodable. */
    private void publish(long... times) throws Exception {
        File data = new File(folder.getRoot(), "data");
        data.mkdirs();
        String index = "";
        for (int i = 0; i < times.length; i++) {
            // The index line carries the real time even for a frame served undecodable. Its fields
            // are not zero-padded.
            index += utc("yyyy,M,d,H,m", Math.abs(times[i])) + "\n";
            // A served frame file is named by its position in the index, so radczb0.png always
            // belongs to the first line.
            try (FileOutputStream out = new FileOutputStream(new File(data, "radczb" + i + ".png"))) {
                if (times[i] < 0) {
                    out.write("not a png".getBytes());
                } else {
                    Bitmap frame = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(0xff2080c0);
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        // The index is written after every frame file, so it never lists a frame the server lacks.
        Files.write(new File(data, "radczb.pnl").toPath(), index.getBytes("UTF-8"));
    }

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        // Stored frames live in a shared data directory. It is cleared before and after, so no
        // frame left by another test counts as present.
        Host.clearFrames();
        server = Host.serve(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
        Host.clearFrames();
    }

    private RadarOverlay openRadar() throws Exception {
        // The gate is opened before the first refresh; otherwise nothing is fetched (see
        // closedGateServesNoFrame).
        Host.openGate(app);
        app.refreshWidgets();
        return (RadarOverlay) app.pageSet.getSituation(2);
    }

    // isPnlOutdated: no index, or one fetched before the current 15-minute window; hasMissingFrames:
    // any of the first n frames of the refreshed index without a stored file.
    @Test
    public void outdatedIndexAndMissingFrames() throws Exception {
        RadarOverlay radar = openRadar();
        publish(time(1), time(2), time(3));
        assertTrue(radar.isPnlOutdated()); // never fetched

        // Fetches the index and the first n = 1 frames it lists.
        radar.setFrameCount(1);
        assertFalse(radar.isPnlOutdated());
        assertFalse(radar.hasMissingFrames(1));
        assertTrue(radar.hasMissingFrames(2)); // only the newest was downloaded

        long windowStart = radar.getWindowStart().getTimeInMillis();
        // One minute either side of the window start decides whether the index is outdated.
        PrefsHelper.putLong("radar_cz_pnl_last_update", windowStart - MINUTE, app);
        assertTrue(radar.isPnlOutdated());
        PrefsHelper.putLong("radar_cz_pnl_last_update", windowStart + MINUTE, app);
        assertFalse(radar.isPnlOutdated());

        // a newer frame published within the window: the refreshed index has it, no file yet
        publish(time(0), time(1), time(2));
        assertTrue(radar.hasMissingFrames(1));
    }

    // A download deletes stored frames that left the index (this overlay's only); a served frame
    // that does not decode is not stored and stays missing; a stored one that no longer decodes is
    // deleted when shown, so the next download fetches it again.
    @Test
    public void staleAndUndecodableFrames() throws Exception {
        RadarOverlay radar = openRadar();
        publish(time(1), time(2));
        radar.setFrameCount(2);
        assertTrue(stored("radczb", time(1)).exists());
        assertTrue(stored("radczb", time(2)).exists());
        for (File fd : new File("/proc/self/fd").listFiles()) { // no stored file left open
            assertFalse(fd.getCanonicalPath().startsWith(new File(MeteoservisApplication.dataDir).getCanonicalPath()));
        }
        // This is another overlay's frame, at a time this index drops. The cleanup must leave it,
        // since it keeps to its own prefix.
        File otherRadar = stored("radskb", time(2));
        Files.write(otherRadar.toPath(), new byte[] {1});

        // The newest frame is now served undecodable, and time(2) is no longer listed.
        publish(-time(0), time(1));
        radar.setFrameCount(2);
        assertFalse(stored("radczb", time(2)).exists()); // left the index
        assertTrue(otherRadar.exists());
        assertTrue(stored("radczb", time(1)).exists());
        assertFalse(stored("radczb", time(0)).exists()); // undecodable when served
        assertTrue(radar.hasMissingFrames(1));

        Files.write(stored("radczb", time(1)).toPath(), "broken".getBytes());
        // Position 1 of the current index is time(1).
        assertFalse(radar.renderFrame(radar.selectFrame(1)));
        assertFalse(stored("radczb", time(1)).exists());
    }

    // Behind a closed gate (a fresh install has no licence confirmation) nothing is fetched and
    // stored frames are not handed out; a confirmation grown old closes it again.
    @Test
    public void closedGateServesNoFrame() throws Exception {
        app.refreshWidgets();
        RadarOverlay radar = (RadarOverlay) app.pageSet.getSituation(2);
        publish(time(0));
        radar.setFrameCount(1);
        // Not even the index was fetched.
        assertFalse(new File(app.getFilesDir(), "radczb.pnl").exists());
        assertFalse(stored("radczb", time(0)).exists());

        // the index and the frame stored by an earlier download
        Files.copy(new File(folder.getRoot(), "data/radczb.pnl").toPath(), new File(app.getFilesDir(), "radczb.pnl").toPath());
        Files.copy(new File(folder.getRoot(), "data/radczb0.png").toPath(), stored("radczb", time(0)).toPath());
        radar.load();
        assertNull(radar.getCurrentFrame());
        assertNull(radar.firstAvailableFrame(true));
        assertNull(radar.getLatestUpdate());

        Host.openGate(app);
        radar.load();
        assertNotNull(radar.firstAvailableFrame(true));
        // State 1 closes the gate again, although frames were handed out just before.
        app.scheduler.state = 1;
        assertNull(radar.getCurrentFrame());
        assertNull(radar.firstAvailableFrame(true));
    }
}
