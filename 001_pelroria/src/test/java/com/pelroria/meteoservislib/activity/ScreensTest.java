/*
 * Drives Main under Robolectric to reach four secondary screens through its options menu, then
 * checks what each screen stores or shows. Each test starts from a freshly prepared app and a stub
 * data server that serves a temporary folder; the screens fetch their files from that folder's
 * data subfolder. openFromMenu launches Main, clicks a menu item and builds the activity Main
 * asked to start. It keeps Main in a field so a later step can still inspect Main's pager and
 * cards. The helpers tap preferences by key, drag list rows with synthetic touch events, read row
 * titles, collect the cards shown and format the page descriptors for comparison.
 */
package com.pelroria.meteoservislib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.Preference;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.widget.SituationItemView;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.R;
import com.pelroria.meteoservislite.activity.Main;
import com.pelroria.meteoservislite.service.AppWidgetUpdateService;
import com.pelroria.scrollpicker.ScrollPickerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/**
 * J11-J14: settings, data configuration, server status and about, each reached from Main's menu
 * the way the user opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp") // room for every row of the data configuration
public class ScreensTest {
    /**
     * JUnit creates a new folder before each test and deletes it afterwards, so files served in
     * one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MeteoservisApp app;
    private DataServer server;
    /**
     * Set by openFromMenu and kept, so a test can still reach Main's pager and cards while the
     * screen opened from Main is running.
     */
    private ActivityController<Main> main;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        // The data subfolder must exist before serving, because the tests write the served files,
        // such as serverstatus.nfo, into it.
        new File(folder.getRoot(), "data").mkdirs();
        server = Host.serve(folder.getRoot());
    }

    @After
    public void tearDown() {
        // serverStatusUpAndDown stops the server itself and sets the field to null, and this check
        // then skips the stop.
        if (server != null) {
            server.stop();
        }
    }

    /** Main started from the launcher, then the menu item tapped: the activity it starts. */
    private <T extends android.app.Activity> ActivityController<T> openFromMenu(Class<T> screen, int item) {
        main = Robolectric.buildActivity(Main.class).setup();
        shadowOf(main.get()).clickMenuItem(item);
        // Robolectric records the intent rather than starting the activity. The intent is checked
        // to name the expected class and is then passed to buildActivity, so the new screen gets
        // the very intent Main built.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static ListView settingsList(FragmentActivity settings) {
        // Assumes the settings fragment sits under android.R.id.content and that its root view's
        // first child is the ListView. Any other layout makes the casts or the lookup fail.
        View view = settings.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        return (ListView) ((ViewGroup) view).getChildAt(0);
    }

    private static void tap(ListView list, String key) {
        // Searches the adapter rather than the visible children, so a preference below the fold is
        // found too. The matching row is built afresh and clicked, and the looper is idled so a
        // dialog or started activity appears. If no key matches, an AssertionError is thrown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Drags the row at list position from by its handle (x) to the middle of the row at to. */
    private static void drag(ListView list, int from, int to, float x) {
        // getChildAt indexes only the rows on screen, so both list positions are shifted by the
        // first visible position. The target row must be on screen, or the assertion below fails.
        View start = list.getChildAt(from - list.getFirstVisiblePosition());
        View end = list.getChildAt(to - list.getFirstVisiblePosition());
        assertNotNull("row " + to + " not shown", end);
        // Both y values are row centres; for example, a row with top 100 and height 60 gives 130.
        float y = start.getTop() + start.getHeight() / 2f;
        float y2 = end.getTop() + end.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 20 ms apart, each cover another fifth of the distance, so the list sees a
        // gradual drag. k = 5 lands exactly on y2 before the up event at 200 ms.
        for (int k = 1; k <= 5; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x, y + (y2 - y) * k / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y2, 0));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Rows are built from the adapter, so rows off screen are included. A row without an
        // R.id.tvText view, such as the header, is listed as "-".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvText);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    private static void collectCards(View view, List<Integer> ids) {
        // Depth-first walk of the view tree that adds the situation id of each SituationItemView
        // in tree order. It does not descend into a SituationItemView.
        if (view instanceof SituationItemView) {
            ids.add(((SituationItemView) view).getSituation().getId());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCards(((ViewGroup) view).getChildAt(i), ids);
            }
        }
    }

    private String pageIds() {
        String ids = "";
        for (PageDescriptor page : app.pages) {
            // Each page is written as its id, plus "v" when visible and "e" when enabled. For
            // example, a visible, enabled page 3 followed by a plain page 5 gives "3ve 5" once
            // trim drops the last space.
            ids += page.getSituationId() + (page.isVisible() ? "v" : "") + (page.isEnabled() ? "e" : "") + " ";
        }
        return ids.trim();
    }

    /** Text of the status screen once its task has ended. */
    private static String statusText(Status status) throws InterruptedException {
        TextView text = (TextView) status.findViewById(R.id.tvStatus);
        // Polls at most 200 times, 25 ms apart (about five seconds), while the text still begins
        // with "Zji". It idles the looper each time so the task's result can be posted. After that
        // it returns the text as it stands.
        for (int i = 0; i < 200 && text.getText().toString().startsWith("Zji"); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return text.getText().toString();
    }

    // J11: menu Nastavení; wind units and graph height stored where the app reads them; leaving
    // re-arms the update alarm and redraws the widgets.
    @Test
    public void settingsStoreWhatTheAppReads() {
        ActivityController<AppPreferences> settings = openFromMenu(AppPreferences.class, R.id.mnuPreferences);
        ListView list = settingsList(settings.get());
        tap(list, "graph_rel_height");
        settings.recreate(); // a rotation closes the open dialog; it is opened again below
        ShadowLooper.idleMainLooper();
        list = settingsList(settings.get());

        tap(list, "wind_units_mps");
        // The wind-unit preference is read the way the app reads it, through PrefsHelper with a
        // false default.
        assertTrue(PrefsHelper.getBoolean2("wind_units_mps", false, app));

        tap(list, "graph_rel_height");
        DialogFragment zoom = (DialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("ZOOM_DIALOG");
        AlertDialog dialog = (AlertDialog) zoom.getDialog();
        assertTrue(dialog.isShowing());
        ScrollPickerView picker = (ScrollPickerView) dialog.findViewById(R.id.spvZoom);
        assertEquals(151, picker.getAdapter().getCount()); // 50 % .. 200 %
        assertEquals(50, picker.getCurrentIndex()); // the stored 100 %
        // With 151 entries covering 50 to 200 %, the index is the percentage minus 50. Index 75 is
        // therefore 125 %, which the positive button stores as the factor 1.25.
        picker.setCurrentIndexSilently(75);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1.25f, PrefsHelper.getFloatPref("graph_rel_height", 1.0f, app), 0.0001f);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Robolectric's getNextScheduledAlarm and getNextStartedService each remove the entry they
        // return. These empty loops drain both lists, so whatever is read after destroy comes from
        // leaving the screen.
        while (shadowOf(alarms).getNextScheduledAlarm() != null) {
        }
        while (shadowOf(app).getNextStartedService() != null) {
        }
        settings.pause().stop().destroy();
        // The alarm's operation is a PendingIntent, and its saved intent carries the update
        // action.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.pelroria.meteoservislib.action.UPDATE_DATA", alarm.getAction());
        Intent redraw = shadowOf(app).getNextStartedService();
        assertEquals(AppWidgetUpdateService.class.getName(), redraw.getComponent().getClassName());
        assertEquals("UPDATE_WIDGET", redraw.getAction());
    }

    // J12: Nastavení -> Konfigurace dat; the sources with their boxes, a row dragged by its handle,
    // flags and order saved on leaving and tab 3 shows the cards in the new order.
    @Test
    public void dataConfigurationReordersTheCards() {
        ActivityController<AppPreferences> settings = openFromMenu(AppPreferences.class, R.id.mnuPreferences);
        // Main's pager is moved to tab 3 before the data configuration opens, so the cards on that
        // tab are laid out for the before and after comparison.
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        pager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        tap(settingsList(settings.get()), "pref_data_configuration");
        // The preference starts ConfigData through the settings activity, and the recorded intent
        // is used to build it.
        Intent open = shadowOf(settings.get()).getNextStartedActivity();
        ActivityController<ConfigData> config = Robolectric.buildActivity(ConfigData.class, open).setup();
        ShadowLooper.idleMainLooper();
        ListView list = config.get().getListView();

        // the forecast row, the header, then the pages in app.pages order
        assertEquals("[Předpověď, -, Radar ČR, Radar SR, Družice Evropa, Synop Evropa, Teploty ČR a SR,"
                + " Blesky Evropa, Radar Německo, Družice ČR]", titles(list).toString());
        // Child 2 is the first page row, after the forecast row at 0 and the header at 1. The tall
        // screen qualifier keeps all ten rows on screen, so child index and list position agree.
        View radarCz = list.getChildAt(2);
        assertTrue(((CheckBox) radarCz.findViewById(R.id.cbAutoUpdate)).isChecked());
        assertTrue(((CheckBox) radarCz.findViewById(R.id.cbShowInApp)).isChecked());
        assertEquals(View.VISIBLE, radarCz.findViewById(R.id.cbShowInWidget).getVisibility());
        // Row 5, Synop Evropa, shows its unavailable label.
        assertEquals(View.VISIBLE, list.getChildAt(5).findViewById(R.id.tvUnavailable).getVisibility());

        List<Integer> before = new ArrayList<Integer>();
        collectCards(main.get().getWindow().getDecorView(), before);
        assertEquals("[2, 3, 4, 9]", before.toString());

        // Radar SR shown in widgets, Družice Evropa hidden from the app, Družice ČR not updated;
        // Radar ČR dragged below Radar SR
        ((CheckBox) list.getChildAt(3).findViewById(R.id.cbShowInWidget)).performClick();
        ((CheckBox) list.getChildAt(4).findViewById(R.id.cbShowInApp)).performClick();
        ((CheckBox) list.getChildAt(9).findViewById(R.id.cbAutoUpdate)).performClick();
        // x = 10 puts the finger on the handle at the row's left edge. Dropping row 2 onto row 3
        // swaps the first two pages.
        drag(list, 2, 3, 10);
        assertEquals("Radar SR", titles(list).get(2));
        assertEquals("Radar ČR", titles(list).get(3));

        // Stopping the screen saves the flags and order. As the assertions pair them, each #
        // separated group is id;shown in app;updated;shown in widget. For example, 9;1;0;0 is page
        // 9, still shown but no longer updated.
        config.pause().stop();
        assertEquals("3ve 2ve 4e 5 6 7 8 9v", pageIds());
        assertFalse(app.pageSet.getSituation(9).isEnabled());
        assertEquals("3;1;1;1#2;1;1;0#4;0;1;0#5;0;0;0#6;0;0;0#7;0;0;0#8;0;0;0#9;1;0;0",
                PrefsHelper.getString2("current_situation_pg_descr", "", app));
        List<Integer> after = new ArrayList<Integer>();
        collectCards(main.get().getWindow().getDecorView(), after);
        // As the ids show, only pages that are both visible and enabled get cards: 3 now comes
        // before 2, page 4 is hidden and page 9 is no longer updated.
        assertEquals("[3, 2]", after.toString());
    }

    // J13: menu Stav serveru; the served status lines (blank ones left out), then the server down.
    @Test
    public void serverStatusUpAndDown() throws Exception {
        // The blank middle entry between the commas is dropped from the screen. Each shown line
        // starts with a middle dot and ends in CRLF, after the availability line.
        Files.write(new File(folder.getRoot(), "data/serverstatus.nfo").toPath(),
                "Radar CZ: v provozu, ,Družice: mimo provoz".getBytes("UTF-8"));
        ActivityController<Status> status = openFromMenu(Status.class, R.id.mnuServerStatus);
        assertEquals("\u00b7 server je dostupný\r\n\u00b7 Radar CZ: v provozu\r\n\u00b7 Družice: mimo provoz\r\n",
                statusText(status.get()));
        status.pause().stop().destroy();

        // With the server stopped and the field cleared, a Status built directly, not through
        // Main, reports the server unreachable, and tearDown skips the stop.
        server.stop();
        server = null;
        Status down = Robolectric.buildActivity(Status.class).setup().get();
        assertEquals("\u00b7 server není dostupný\r\n", statusText(down));
    }

    // J14: menu O aplikaci; the logo and the version.
    @Test
    public void aboutShowsLogoAndVersion() {
        AboutPage about = openFromMenu(AboutPage.class, R.id.mnuAbout).get();
        ImageView logo = (ImageView) about.findViewById(R.id.ivIcon);
        // getCreatedFromResId names the resource the drawable was loaded from.
        assertEquals(R.drawable.ic_about_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("Verze: 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
    }

    // The drop rule: only rows after the header have a live handle, a drag stays below the
    // header, and a touch beside the handle starts nothing.
    @Test
    public void dragRules() {
        app.refreshWidgets();
        // Unlike the J12 test, ConfigData is built here without an intent from the settings
        // screen.
        ConfigData config = Robolectric.buildActivity(ConfigData.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = config.getListView();
        // The starting order is kept to show that the next two drags change nothing.
        String order = titles(list).toString();

        drag(list, 0, 4, 10); // the forecast row has no handle
        drag(list, 3, 6, list.getWidth() / 2f); // beside the handle
        assertEquals(order, titles(list).toString());

        drag(list, 5, 0, 10); // up past the header: lands first after it
        // Synop Evropa moves from position 5 to position 2, and the rows that were at 2 to 4 each
        // shift down by one.
        assertEquals("[Předpověď, -, Synop Evropa, Radar ČR, Radar SR, Družice Evropa, Teploty ČR a SR,"
                + " Blesky Evropa, Radar Německo, Družice ČR]", titles(list).toString());
    }
}
