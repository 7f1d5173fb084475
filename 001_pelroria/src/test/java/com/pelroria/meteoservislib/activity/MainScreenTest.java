package com.pelroria.meteoservislib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.event.ValueEvent;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.location.GeoGrid;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.ForecastDay;
import com.pelroria.meteoservislib.model.Situation;
import com.pelroria.meteoservislib.widget.TimeLineView;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.R;
import com.pelroria.meteoservislite.activity.Main;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/**
 * J1 and J14: the main screen as the launcher starts it for a returning user (Brno chosen
 * earlier), its default page and Back; the page-selection refresh rules and the graph's time line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainScreenTest {
    private static final String BRNO = "CZ;Brno;49195100;16606800";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MeteoservisApp app;
    private DataServer server;

    @Before
    public void setUp() {
        app = Host.prepare();
        // Stored before any start, so Main opens as for a returning user with this city chosen.
        PrefsHelper.putString("sel_city_id", new City(BRNO).getKey(), app);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            // Downloads still running are awaited before the server stops.
            Host.awaitDownloads(app);
            server.stop();
        }
        new File(MeteoservisApplication.dataDir, "forecast.txt").delete();
    }

    private static Main start(Intent intent) {
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs what those posted.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static ViewPager pager(Main main) {
        return (ViewPager) main.findViewById(R.id.pager);
    }

    /**
     * The options menu the window built at the start (MainActivity keeps it; it does not call
     * super, so shadowOf(main).getOptionsMenu() stays null), prepared as when the user opens it.
     */
    private static Menu menu(Main main) throws Exception {
        // Read on MainActivity, the class that declares the field, because getDeclaredField does
        // not search superclasses.
        Menu menu = (Menu) field(main, MainActivity.class, "menu");
        main.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String visibleTitles(Menu menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles.toString();
    }

    // J1/J14: the launcher start shows the four tabs, the chosen city as the subtitle and the menu
    // (the lite edition's update items only; "Nastavit jako výchozí" hidden on the default tab).
    @Test
    public void startShowsTabsCityAndMenu() throws Exception {
        Main main = start(null);
        ViewPager pager = pager(main);
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals("[Aktuální předpověď, Grafická předpověď, Graf, Aktuální situace]", tabs.toString());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Brno", main.getActionBar().getSubtitle());

        Menu menu = menu(main);
        assertEquals("[Lokace, Aktualizace, Nastavení, Stav serveru, O aplikaci]", visibleTitles(menu));
        assertEquals("[Aktualizovat vše, Předpověď, Radar ČR, Radar SR, Družice Evropa, Družice ČR]",
                visibleTitles(menu.findItem(R.id.mnuUpdates).getSubMenu()));
    }

    // J14: "Nastavit jako výchozí" on tab 2 makes the next start open tab 2 (a start_page extra
    // overrides it, -1 keeps it); Back finishes at once, or with confirm_finish asks first.
    @Test
    public void defaultPageAndBack() throws Exception {
        Main first = start(null);
        pager(first).setCurrentItem(2);
        MenuItem item = menu(first).findItem(R.id.mnuDefaultPage);
        assertTrue(item.isVisible());
        // Stores the shown tab, 2, as the page later starts open.
        first.onOptionsItemSelected(item);
        first.finish();

        Main next = start(null);
        assertEquals(2, pager(next).getCurrentItem());
        // The item is hidden on the tab that is already the default.
        assertFalse(menu(next).findItem(R.id.mnuDefaultPage).isVisible());
        assertEquals(3, pager(start(new Intent().putExtra(MainActivity.KEY_START_PAGE, 3))).getCurrentItem());
        // An extra of -1 falls back to the stored page.
        assertEquals(2, pager(start(new Intent().putExtra(MainActivity.KEY_START_PAGE, -1))).getCurrentItem());

        next.onBackPressed();
        assertTrue(next.isFinishing());

        PrefsHelper.putBoolean("confirm_finish", true, app);
        Main asking = start(null);
        asking.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ukončit Meteoservis?", shadowOf(dialog).getMessage().toString());
        // Negative dismisses the dialog and leaves the activity running; positive, below, finishes
        // it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(asking.isFinishing());
        asking.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(asking.isFinishing());
    }

    // onPageSelected: tab 3 refreshes, from a fresh start on, the radar sources that update
    // automatically and that the edition offers; tabs 0-2 ask for the forecast only when it is due.
    @Test
    public void pageSelectionRequestsOnlyWhatIsDue() throws Exception {
        Host.openGate(app);
        // An empty data folder, so every download this test starts finds nothing.
        new File(folder.getRoot(), "data").mkdirs(); // the data server has nothing to give
        server = Host.serve(folder.getRoot());
        app.refreshWidgets(); // as Main's start does; then the sources can be watched
        // Listeners can be called while downloads run; the copy-on-write list lets them add while
        // the test reads.
        final List<Integer> updated = new CopyOnWriteArrayList<Integer>();
        for (Situation source : app.pageSet) {
            source.addListener("update_started", event -> updated.add(((ValueEvent) event).getValue()));
        }
        // Turned off before Main starts, so of the offered sources only 2, 4 and 9 are asked for
        // on tab 3.
        PrefsHelper.putBoolean("autoupdate_radar_sk", false, app);

        // The extra opens tab 3 directly, so its selection is the first refresh.
        Main main = start(new Intent().putExtra(MainActivity.KEY_START_PAGE, 3));
        assertEquals(3, pager(main).getCurrentItem());
        Host.awaitDownloads(app);
        assertEquals("[2, 4, 9]", updated.toString());

        pager(main).setCurrentItem(0); // never fetched: due
        Host.awaitDownloads(app);
        assertEquals("[2, 4, 9, 1]", updated.toString());
        pager(main).setCurrentItem(1); // that try failed: the retry is 15 min ahead
        pager(main).setCurrentItem(2);
        Host.awaitDownloads(app);
        assertEquals("[2, 4, 9, 1]", updated.toString());
    }

    // TimeLineView: a touch, then a drag, inside a slot's step on the graph's time line select that
    // slot: the header shows its time and temperature.
    @Test
    public void timeLineTouchSelectsTheSlotUnderTheFinger() throws Exception {
        writeForecast(); // fetched before
        Main main = start(null);
        pager(main).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        View root = main.getWindow().getDecorView();
        // A first full draw lays the time line out; leftMargin and stepWidth, read below, come
        // after it.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

        TimeLineView line = (TimeLineView) main.findViewById(R.id.timeLine);
        int left = (Integer) field(line, TimeLineView.class, "leftMargin");
        float step = (Float) field(line, TimeLineView.class, "stepWidth");
        ForecastCache cache = (ForecastCache) app.pageSet.getSituation(1);
        int first = cache.getSlotsLeft(); // the slot of forecast entry 0
        // A positive step and slots to spare past first + 7 let the touches below land on entries
        // 4 and 7.
        assertTrue(step > 0 && first + 8 < cache.getForecasts().size());
        float y = line.getHeight() - 10;
        long t = SystemClock.uptimeMillis();

        // x is 0.8 of a step into slot first + 4, inside entry 4's step: with left 20, step 10 and
        // first 2, x is 88.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + (first + 4.8f) * step, y, 0));
        assertHeaderShows(line, cache.getForecasts().get(4));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, left + (first + 7.8f) * step, y, 0));
        assertHeaderShows(line, cache.getForecasts().get(7));
        line.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, left + (first + 7.8f) * step, y, 0));
        List<String> texts = drawnTexts(line); // lifting the finger keeps the slot; the header goes
        assertTrue(texts.toString(), texts.contains(cache.getForecasts().get(7).formatTimeNow(true)));
        assertFalse(texts.toString(), texts.contains(cache.getForecasts().get(7).getCelsius() + "°C"));
        View plot = main.findViewById(R.id.graphTemperature); // drawn on its own canvas, as a layer does
        // Drawing the plot alone must not throw; nothing else is checked.
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private void assertHeaderShows(TimeLineView line, ForecastDay day) {
        List<String> texts = drawnTexts(line);
        assertTrue(texts.toString(), texts.contains(day.formatTime()));
        assertTrue(texts.toString(), texts.contains(day.getCelsius() + "°C"));
    }

    private static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<String>();
        // Only this drawText overload is intercepted; every string it gets is collected instead of
        // painted.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static Object field(Object target, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * forecast.txt as ForecastCache stores it for Brno's grid point: the model run 6 h ago, then 40
     * three-hourly slots from that run; each slot 2 °F warmer than the one before.
     */
    private void writeForecast() throws Exception {
        long run = Host.slotNow() - 6 * Host.HOUR;
        // Slot i is 41 + 2i °F: 41 °F (5 °C) at entry 0, and 55 °F at entry 7.
        Host.store(Host.forecast(run, run, 40, Arrays.asList(new GeoGrid(app).findNearestGridKey(new City(BRNO))),
                (point, i) -> (41 + 2 * i) + ",2,SW 10,0.0,1015,40"));
    }
}
