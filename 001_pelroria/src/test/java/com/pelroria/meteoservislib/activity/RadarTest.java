package com.pelroria.meteoservislib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.widget.SituationItemView;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.R;
import com.pelroria.meteoservislite.activity.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/**
 * J6-J9: the Czech radar (source 2) downloaded from the menu, shown on its tab-3 card, animated and
 * put on the map, each reached the way the user reaches it. The data server publishes 12 frames,
 * 5 minutes apart, the newest at the current 5-minute mark.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarTest {
    private static final long MINUTE = 60L * 1000L;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MeteoservisApp app;
    private DataServer server;
    private final long[] times = new long[12]; // frame i of the index, newest first

    private static int color(int frame) {
        // The red channel is 20 * frame, so it runs 0..220 for frames 0..11 and stays within
        // 0..255. Every frame therefore differs, and one pixel tells which frame is shown.
        return Color.rgb(20 * frame, 100, 200);
    }

    private static String format(String pattern, long time, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    /** The data dir's file of frame i, named by its UTC time. */
    private File stored(int frame) {
        return new File(MeteoservisApplication.dataDir,
                "radczb" + format("yyyyMMddHHmm", times[frame], TimeZone.getTimeZone("UTC")) + ".png");
    }

    /** The frame's time as the screens show it. */
    private String label(int frame) {
        // Screens show local time, while stored names use UTC.
        return format("HH:mm", times[frame], TimeZone.getDefault());
    }

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        Host.openGate(app);
        Host.clearFrames();
        File data = new File(folder.getRoot(), "data");
        data.mkdirs();
        // Floors the clock to the 5-minute mark, so names and labels are whole minutes. For
        // example, 10:07:30 gives 10:05:00, and frame 11 is then 55 minutes older at 09:10.
        long newest = System.currentTimeMillis() / (5 * MINUTE) * (5 * MINUTE);
        StringBuilder index = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            times[i] = newest - i * 5 * MINUTE;
            // The index is in UTC and unpadded, one line per frame, newest first. stored() names
            // the app's copies with the padded UTC form of the same time.
            index.append(format("yyyy,M,d,H,m", times[i], TimeZone.getTimeZone("UTC"))).append('\n');
            Bitmap frame = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color(i));
            // Served files are named by index position, not time. Only the app's copies carry the
            // time in the name.
            try (FileOutputStream out = new FileOutputStream(new File(data, "radczb" + i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Files.write(new File(data, "radczb.pnl").toPath(), index.toString().getBytes("UTF-8"));
        BitmapFactory.decodeFile(new File(data, "radczb0.png").getPath()); // the native decoder set up on this thread
        server = Host.serve(folder.getRoot());
    }

    @After
    public void tearDown() {
        // The default ResponseCache is process-wide. A SlowFile left installed would hold the
        // fetch of radczb1 in every later test.
        ResponseCache.setDefault(null);
        server.stop();
        Host.clearFrames();
    }

    /** Main started from the launcher, its tab 3 (Aktuální situace) shown. */
    private static ActivityController<Main> openCurrentSituation() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(3);
        // Lets the pager switch settle so the tab's cards exist before they are looked up.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Taps the view on the Radar ČR card; Main goes to the background behind the screen it opens. */
    private static Intent tapOnCard(ActivityController<Main> main, int view) {
        card(main.get().getWindow().getDecorView(), 2).findViewById(view).performClick();
        // Main is paused and stopped as the new screen covers it. The returned intent is only
        // recorded, so the caller builds the started activity itself.
        main.pause().stop();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static SituationItemView card(View view, int id) {
        // Depth-first search over the view tree. It returns null when no card with that situation
        // id is on screen.
        if (view instanceof SituationItemView && ((SituationItemView) view).getSituation().getId() == id) {
            return (SituationItemView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SituationItemView card = card(((ViewGroup) view).getChildAt(i), id);
            if (card != null) {
                return card;
            }
        }
        return null;
    }

    private static Bitmap bitmap(ImageView view) {
        // Null while the view holds no BitmapDrawable; the await conditions treat that as nothing
        // shown yet.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A slow network for one file: its fetch waits until released. */
    private static final class SlowFile extends ResponseCache {
        final String path;
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        SlowFile(String path) {
            this.path = path;
        }

        @Override
        public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
            if (uri.getPath().equals(path)) {
                reached.countDown();
                try {
                    // The wait is bounded, so a test that never releases cannot hang the download
                    // thread for good.
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the caller still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
            }
            return null;
        }

        @Override
        public CacheRequest put(URI uri, URLConnection connection) {
            return null;
        }
    }

    // J6: Aktualizace -> Radar ČR offers 1, 2, 4, 8 or 32 frames; "2" fetches the index and the two
    // newest frames, stored under their index times.
    @Test
    public void menuDownloadsTheChosenFrames() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mnuUpdatesRadarCz);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        // One row per frame count: 1, 2, 4, 8 and 32. Row 1 is the two-frame choice.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Poslední 2 snímky", rows.getAdapter().getItem(1).toString());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Host.awaitDownloads(app);

        // Names carry the UTC time padded to fixed width, so name order is time order and the
        // older frame 1 sorts first.
        File[] files = new File(MeteoservisApplication.dataDir).listFiles((dir, name) -> name.startsWith("radczb"));
        Arrays.sort(files);
        assertEquals(Arrays.asList(stored(1), stored(0)), Arrays.asList(files));
        Bitmap newest = BitmapFactory.decodeFile(stored(0).getPath());
        assertEquals(640, newest.getWidth());
        assertEquals(color(0), newest.getPixel(300, 200));
        assertEquals(color(1), BitmapFactory.decodeFile(stored(1).getPath()).getPixel(300, 200));
    }

    // J7: tab 3's Radar ČR card, on screen while the source is downloaded, follows with the newest
    // frame, its day, the age of the download and the location cross.
    @Test
    public void situationCardShowsTheNewestFrame() throws Exception {
        Location prague = new Location("gps");
        prague.setLatitude(50.08);
        prague.setLongitude(14.42);
        // The location is set before the card is built, which is when the card can draw the cross.
        app.setLastLocation(prague);
        SituationItemView card = card(openCurrentSituation().get().getWindow().getDecorView(), 2);

        app.pageSet.getSituation(2).requestUpdateIfNeeded(false); // as the background update asks
        Host.awaitDownloads(app);
        // The card fills in asynchronously after the download, so the test waits for the timestamp
        // before reading anything.
        Host.await("the card shows no frame", () -> card.findViewById(R.id.tvTimestamp).getVisibility() == View.VISIBLE);

        assertEquals("Radar ČR", text(card.findViewById(R.id.tvTitle)));
        assertEquals(color(0), bitmap((ImageView) card.findViewById(R.id.ivImage)).getPixel(300, 200));
        assertEquals("Dnes " + format("d.M.", times[0], TimeZone.getDefault()), text(card.findViewById(R.id.tvTimestamp)));
        assertEquals("Poslední aktualizace: před chvílí", text(card.findViewById(R.id.tvLastUpdate)));
        ImageView cross = (ImageView) card.findViewById(R.id.ivLocation);
        assertEquals(View.VISIBLE, cross.getVisibility());
        Bitmap lines = bitmap(cross);
        int[] pixels = new int[lines.getWidth() * lines.getHeight()];
        lines.getPixels(pixels, 0, lines.getWidth(), 0, 0, lines.getWidth(), lines.getHeight());
        int drawn = 0;
        for (int pixel : pixels) {
            // Only pixels of exactly this colour are counted. The total must cover a line across
            // and one down.
            drawn += (pixel == 0xfff600ff) ? 1 : 0;
        }
        assertTrue("no location cross", drawn >= 400); // a line across and one down
    }

    // J8: a tap on the card image opens the animation, which downloads the frames at once; cancel
    // stops that download; play steps through the frames from the oldest, stop ends it.
    @Test
    public void animationCancelsTheDownloadAndPlays() throws Exception {
        SlowFile slow = new SlowFile("/data/radczb1.png");
        ResponseCache.setDefault(slow);
        ActivityController<Main> main = openCurrentSituation();
        Intent open = tapOnCard(main, R.id.ivImage);
        assertEquals(ImageAnimation.class.getName(), open.getComponent().getClassName());
        ActivityController<ImageAnimation> screen = Robolectric.buildActivity(ImageAnimation.class, open).setup();
        ImageAnimation animation = screen.get();
        Button play = (Button) animation.findViewById(R.id.btnPlay);
        Button download = (Button) animation.findViewById(R.id.btnDownload);
        SeekBar frames = (SeekBar) animation.findViewById(R.id.sbFrame);
        TextView time = (TextView) animation.findViewById(R.id.tvFrameTime);
        assertEquals("Radar ČR", text(animation.findViewById(R.id.tvTitle)));

        // Waits until the fetch of frame 1 is held, so the cancel lands mid-download with frame 0
        // already stored.
        assertTrue("frame 1 never fetched", slow.reached.await(10, TimeUnit.SECONDS));
        Host.await("no cancel offered", () -> text(download).equals("Zrušit") && download.isEnabled());
        download.performClick();
        // Released only after the cancel, so the held fetch ends after cancellation has been
        // requested.
        slow.release.countDown();
        Host.awaitDownloads(app);
        Host.await("download still shown", () -> text(download).equals("Stáhnout"));
        assertTrue(stored(0).exists());
        assertFalse(stored(2).exists()); // 4 frames asked, the rest not fetched after the cancel
        assertFalse(stored(3).exists());
        ImageView image = (ImageView) animation.findViewById(R.id.ivImage);
        Host.await("newest frame not shown", () -> bitmap(image) != null && bitmap(image).getPixel(300, 200) == color(0));
        assertEquals(label(0), text(time));
        // Twelve frames give positions 0..11, with the newest at 11. Position p shows frame 11 -
        // p, so the oldest, label(11), is at 0 and label(10) is at 1.
        assertEquals(11, frames.getMax());
        assertEquals(11, frames.getProgress());

        play.performClick();
        Host.await("playback does not start at the oldest frame", () -> text(time).equals(label(11)));
        assertEquals("Zastavit", text(play));
        // The seek bar is locked while playing and unlocked again on stop.
        assertFalse(frames.isEnabled());
        Host.await("playback does not step", () -> text(time).equals(label(10)));
        assertEquals(1, frames.getProgress());
        play.performClick();
        Host.await("playback does not stop", () -> text(play).equals("Přehrát") && frames.isEnabled());
        screen.pause().stop().destroy();

        main.destroy(); // its cards released: built anew, the screen has no situation to show
        ImageAnimation again = Robolectric.buildActivity(ImageAnimation.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("", text(again.findViewById(R.id.tvTitle)));
    }

    // J8: the animation turned while it downloads lays itself out anew: the new layout shows the
    // progress and at once a chosen frame; destroyed within the half second after a turn, it stays quiet.
    @Test
    public void animationTurnedWhileDownloading() throws Exception {
        SlowFile slow = new SlowFile("/data/radczb1.png");
        ResponseCache.setDefault(slow);
        ActivityController<ImageAnimation> screen =
                Robolectric.buildActivity(ImageAnimation.class, tapOnCard(openCurrentSituation(), R.id.ivImage)).setup();
        ImageAnimation animation = screen.get();
        // The turn must happen while the download is held on frame 1.
        assertTrue("frame 1 never fetched", slow.reached.await(10, TimeUnit.SECONDS));
        Configuration upright = new Configuration(animation.getResources().getConfiguration());
        Configuration turned = new Configuration(upright);
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.configurationChange(turned);
        // Looked up after the change, as the new layout replaces the views.
        View progress = animation.findViewById(R.id.rlProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Runs while the download is still held, so a frame must show before the download ends.
        animation.startDisplayTask(); // as for a frame chosen on the seek bar
        ImageView image = (ImageView) animation.findViewById(R.id.ivImage);
        Host.await("no frame after the turn", () -> bitmap(image) != null && bitmap(image).getPixel(300, 200) == color(0));
        slow.release.countDown();
        Host.awaitDownloads(app);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        List<Throwable> crashes = new ArrayList<>();
        // Failures on background threads reach the default handler, not the test thread.
        // Collecting them here turns a late crash into a failed assertion.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> crashes.add(ex));
        try {
            screen.configurationChange(upright);
            screen.pause().stop().destroy();
            // 800 ms outlasts the half second after the turn during which the destroyed screen
            // must stay quiet.
            Thread.sleep(800);
        } finally {
            // Restored in finally so later tests keep the handler that was installed.
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }
        assertEquals(List.of(), crashes);
    }

    // J9: the card's map button (GL ES 2 devices) opens the map, which shows the newest frame as a
    // ground overlay over the radar's area, opaque at full opacity, the masked strip clear.
    @Test
    public void mapShowsTheFrameAsGroundOverlay() throws Exception {
        app.glEs2Supported = true; // Robolectric reports no OpenGL ES 2
        ActivityController<Main> main = openCurrentSituation();
        assertEquals(View.VISIBLE, card(main.get().getWindow().getDecorView(), 2).findViewById(R.id.btnShowMap).getVisibility());
        Intent open = tapOnCard(main, R.id.btnShowMap);
        assertEquals(RadarOverlayOnMap.class.getName(), open.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(RadarOverlayOnMap.class, open).setup().get();
        // The map is read before the download finishes; the overlay is then waited for.
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Host.awaitDownloads(app);
        Host.await("no ground overlay", () -> map.overlays.size() == 1);

        GroundOverlay overlay = map.overlays.get(0);
        assertEquals(47.928683, overlay.bounds.southwest.latitude, 1e-6);
        assertEquals(11.524658, overlay.bounds.southwest.longitude, 1e-6);
        assertEquals(51.377165, overlay.bounds.northeast.latitude, 1e-6);
        assertEquals(19.067759, overlay.bounds.northeast.longitude, 1e-6);
        // For a ground overlay, transparency 0 is fully opaque.
        assertEquals(0f, overlay.transparency, 0f);
        Bitmap frame = overlay.image.bitmap;
        assertEquals(640, frame.getWidth());
        assertEquals(color(0), frame.getPixel(300, 200));
        assertEquals(0, Color.alpha(frame.getPixel(10, 200))); // inside RadarCz's mask Rect(0,146,26,380)
        assertEquals(label(0), text(screen.findViewById(R.id.tvFrameTime)));

        // Main destroyed behind the map (its cards released), then the map built anew as after a
        // turn: no overlay to show, no crash
        main.destroy();
        FragmentActivity again = Robolectric.buildActivity(RadarOverlayOnMap.class, open).setup().get();
        // "--" is shown when the map has no frame to show.
        assertEquals("--", text(again.findViewById(R.id.tvFrameTime)));
    }
}
