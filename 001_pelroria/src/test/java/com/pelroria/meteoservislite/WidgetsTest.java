/*
 * Checks the home-screen widgets by creating them with the shadow AppWidgetManager and then
 * running the AppWidgetUpdateService start that the provider queued. nextService() takes the
 * matching intent from the started-service queue, and drive() handles it on the service's worker
 * looper; after that, getViewFor(id) returns the views the widget host shows. writeForecast gives
 * each city's grid point its own temperature, so the drawn value shows which point was used.
 * Per-widget preferences carry the widget id as a key suffix, and the configuration tests check
 * that leaving AppWidgetConfig saves them and causes a redraw. The clock and radar tests cover
 * AppWidgetClockUpdateService and the radar frame files in the data directory.
 */
package com.pelroria.meteoservislite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.activity.AppWidgetConfig;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislite.activity.Main;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1_clock;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1b;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x2;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x2a;
import com.pelroria.meteoservislite.appwidget.AppWidget_radar;
import com.pelroria.meteoservislite.service.AppWidgetClockUpdateService;
import com.pelroria.meteoservislite.service.AppWidgetUpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * J15 home-screen widgets (providers → AppWidgetUpdateService, clock service, radar snapshot) and
 * J16 their configuration (AppWidgetConfig), read from the views the widget host shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /** J15: a placed widget shows the selected city and its forecast; a tap opens Main. */
    @Test
    public void placedWidgetShowsCityAndForecast() throws Exception {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        City brno = city(app, "Brno");
        // Brno is listed first and gets 68 °F; the default city second gets 48 °F, which is about
        // 8.9 °C and is shown as 9°.
        writeForecast(app, brno, app.cityManager.getDefaultCity());
        app.cityManager.setSelectedCity(brno);

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Placing the widget makes its provider start AppWidgetUpdateService with UPDATE_WIDGET;
        // nextService fails if no such start was queued.
        int id = shadowOf(manager).createWidget(AppWidget_4x1.class, R.layout.appwidget_4x1);
        drive(nextService(app, "UPDATE_WIDGET"));

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Brno", text(widget, R.id.tvWidgetCity));
        // Brno's grid point from 68 °F (Praha's would give 9°)
        assertEquals("20°", text(widget, R.id.tvItemTemperature));
        widget.findViewById(R.id.rlWidget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        // The default -1 would show a missing extra; page 0 is requested.
        assertEquals(0, open.getIntExtra("start_page", -1));
    }

    /** J16: the settings icon opens AppWidgetConfig; on leaving, the change is saved and the widget redrawn. */
    @Test
    public void settingsAreSavedOnLeavingAndTheWidgetRedrawn() throws Exception {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        writeForecast(app, app.cityManager.getDefaultCity());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // A type-4x1b widget is drawn with its header visible by default.
        int id = shadowOf(manager).createWidget(AppWidget_4x1b.class, R.layout.appwidget_4x1b);
        drive(nextService(app, "UPDATE_WIDGET"));
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tvWidgetHeader).getVisibility());

        widget.findViewById(R.id.ivWidgetSettings).performClick();
        // The intent started by the settings icon opens AppWidgetConfig for this widget.
        ActivityController<AppWidgetConfig> screen =
                Robolectric.buildActivity(AppWidgetConfig.class, shadowOf(app).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.rlParent).performClick();
        screen.recreate(); // a rotation closes the open picker; it is opened again
        View settings = screen.get().findViewById(R.id.llContainer);
        settings.findViewById(R.id.cbValue).performClick(); // header off
        settings.findViewById(R.id.rlParent).performClick(); // font colour: white → red
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.green_text)).setText("0");
        ((EditText) picker.findViewById(R.id.blue_text)).setText("0");
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Leaving the screen saves the settings; the redraw it causes is the UPDATE_WIDGET start
        // taken below.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();

        drive(nextService(app, "UPDATE_WIDGET"));
        widget = shadowOf(manager).getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.tvWidgetHeader).getVisibility());
        assertEquals(Color.RED, ((TextView) widget.findViewById(R.id.tvItemTemperature)).getCurrentTextColor());
    }

    /** The icon-count slider runs from 3 to 8 (not past 8), and the widget draws that many slots. */
    @Test
    public void iconCountSliderRunsFromThreeToEight() throws Exception {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        writeForecast(app, app.cityManager.getDefaultCity());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(AppWidget_4x2a.class, R.layout.appwidget_4x2a);
        // Type id 5 belongs to the 4x2a widget; widgetIdArr names the widgets the screen
        // configures.
        Intent open = new Intent(app, AppWidgetConfig.class).putExtra("widgetTypeId", 5)
                .putExtra("widgetIdArr", new int[] {id});
        ActivityController<AppWidgetConfig> screen = Robolectric.buildActivity(AppWidgetConfig.class, open).setup();
        // Child 4 of the settings container is the icon-count row.
        View count = ((ViewGroup) screen.get().findViewById(R.id.llContainer)).getChildAt(4);
        SeekBar slider = (SeekBar) count.findViewById(R.id.seekBar);
        // The default icon count is 4.
        assertEquals("4", text(count, R.id.tvValue));
        // Progress 0 shows 3 and the maximum shows 8, so the shown value is progress + 3 and the
        // maximum is 5.
        slider.setProgress(0);
        assertEquals("3", text(count, R.id.tvValue));
        slider.setProgress(slider.getMax());
        assertEquals("8", text(count, R.id.tvValue));
        // Destroying the screen without a back press also saves the count and queues a redraw.
        screen.pause().stop().destroy();

        drive(nextService(app, "UPDATE_WIDGET"));
        assertEquals(8, ((ViewGroup) shadowOf(manager).getViewFor(id).findViewById(R.id.llWidgetIcons)).getChildCount());
    }

    /** A deleted widget's own settings are removed; another widget's and the global ones stay. */
    @Test
    public void deletedWidgetForgetsItsSettings() throws Exception {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Two widgets of one type, so per-id keys can be checked both for removal and for
        // survival.
        int[] ids = shadowOf(manager).createWidgets(AppWidget_4x1b.class, R.layout.appwidget_4x1b, 2);
        String[] keys = {"view_appwidget_opacity_", "view_appwidget_font_color_", "appwidget_icon_count_",
                "appwidget_show_header_"};
        for (int id : ids) {
            PrefsHelper.putInt(keys[0] + id, 50, app);
            PrefsHelper.putInt(keys[1] + id, Color.RED, app);
            PrefsHelper.putInt(keys[2] + id, 6, app);
            PrefsHelper.putBoolean(keys[3] + id, false, app);
        }
        // A global key without an id suffix, which deletion must leave alone.
        PrefsHelper.putInt("view_appwidget_font_color", Color.RED, app);

        // The deletion broadcast goes straight to the provider, which queues a DELETE_WIDGET
        // start.
        new AppWidget_4x1b().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
        drive(nextService(app, "DELETE_WIDGET"));

        for (String key : keys) {
            assertFalse(key, PrefsHelper.contains2(key + ids[0], app));
            assertTrue(key, PrefsHelper.contains2(key + ids[1], app));
        }
        assertTrue(PrefsHelper.contains2("view_appwidget_font_color", app));
    }

    /**
     * The clock service stops without clock widgets and keeps running for a type-5 one; each tick
     * redraws the time of types 3, 5 and 6 only, without adding slots to a drawn widget; removing
     * the last clock of one type leaves the others ticking.
     */
    @Test
    public void clockTickRedrawsTheClockWidgets() throws Exception {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        writeForecast(app, app.cityManager.getDefaultCity());
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int plain = shadowOf(manager).createWidget(AppWidget_4x1.class, R.layout.appwidget_4x1);
        // With only a plain 4x1 widget there is no clock to tick, so the service stops itself.
        ServiceController<AppWidgetClockUpdateService> idle =
                Robolectric.buildService(AppWidgetClockUpdateService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(idle.get()).isStoppedBySelf());
        idle.destroy();

        // Drops the earlier starts, so nextService sees only starts from here on.
        shadowOf(app).clearStartedServices();
        int type5 = shadowOf(manager).createWidget(AppWidget_4x2a.class, R.layout.appwidget_4x2a);
        drive(nextService(app, "UPDATE_WIDGET"));
        AppWidgetClockUpdateService clock =
                Robolectric.buildService(AppWidgetClockUpdateService.class).create().startCommand(0, 1).get();
        // A type-5 widget exists now, so the clock service keeps running.
        assertFalse(shadowOf(clock).isStoppedBySelf());
        // Consumes the UPDATE_CLOCK_WIDGET start already queued, so the one taken after the tick
        // is the tick's own.
        nextService(app, "UPDATE_CLOCK_WIDGET");
        int type3 = shadowOf(manager).createWidget(AppWidget_4x1_clock.class, R.layout.appwidget_4x1_clock);
        int type6 = shadowOf(manager).createWidget(AppWidget_4x2.class, R.layout.appwidget_4x2);

        // The tick reaches the receiver that the running clock service registered; idling delivers
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        // The time is sampled before and after the redraw, so a minute change during it cannot
        // fail the check.
        String before = hhmm(new Date());
        drive(nextService(app, "UPDATE_CLOCK_WIDGET"));
        String after = hhmm(new Date());
        for (int id : new int[] {type3, type5, type6}) {
            String time = text(shadowOf(manager).getViewFor(id), R.id.tvWidgetTime);
            assertTrue(time, time.equals(before) || time.equals(after));
        }
        // The tick redrew the clock without adding slots: type 5 keeps its default 4.
        assertEquals(4, ((ViewGroup) shadowOf(manager).getViewFor(type5).findViewById(R.id.llWidgetIcons)).getChildCount());
        // The plain widget's UPDATE_WIDGET start was never driven and the tick skips type 1, so
        // its city text is still empty.
        assertEquals("", text(shadowOf(manager).getViewFor(plain), R.id.tvWidgetCity));

        // Empties the stopped-service queue so that the check below sees only what onDisabled
        // stops.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        new AppWidget_4x1_clock().onDisabled(app); // the last type-3 clock removed
        assertNull(shadowOf(app).getNextStoppedService()); // types 5 and 6 keep their clock
    }

    /** Type 7 shows the newest frame of the source chosen for widgets, and the placeholder without one. */
    @Test
    public void radarWidgetShowsTheLatestFrame() throws Exception {
        MeteoservisApp app = Host.prepare();
        // The radar job is gated; the test opens the gate itself.
        Host.openGate(app);
        // A frame ten minutes old, truncated to the whole minute so it matches the
        // minute-precision stamps below.
        LocalCalendar time = new LocalCalendar();
        time.add(Calendar.MINUTE, -10);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // The index file lists the frame time as year, month, day, hour and minute in local time;
        // Calendar.MONTH counts from 0, hence + 1.
        try (FileOutputStream out = app.openFileOutput("radczb.pnl", 0)) {
            out.write(String.format("%d,%d,%d,%d,%d\n", time.get(Calendar.YEAR), time.get(Calendar.MONTH) + 1,
                    time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE))
                    .getBytes());
        }
        // The frame's file name carries the same instant in UTC, unlike the local time in the
        // index.
        SimpleDateFormat name = new SimpleDateFormat("yyyyMMddHHmm");
        name.setTimeZone(TimeZone.getTimeZone("UTC"));
        File png = new File(MeteoservisApplication.dataDir, "radczb" + name.format(time.getTime()) + ".png");
        png.getParentFile().mkdirs();
        // A solid green 640 × 400 frame, so any pixel of the scaled copy must be green.
        Bitmap frame = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.refreshWidgets();
        // what the "show in widget" box of ConfigData does for the Czech radar
        app.pageSet.getSituation(2).getInfo().setShowInWidget(true);

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(AppWidget_radar.class, R.layout.appwidget_radar);
        drive(nextService(app, "UPDATE_WIDGET"));
        View widget = shadowOf(manager).getViewFor(id);
        // The widget shows the frame's time as local HH:mm.
        assertEquals(hhmm(time.getTime()), text(widget, R.id.tvWidgetRadarTime));
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.ivWidgetRadar)).getDrawable()).getBitmap();
        // The widget shows the frame at half its 640 px width, and (160, 100) lies inside that
        // copy.
        assertEquals(320, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(160, 100));

        // Without the frame file, the next redraw must fall back to the placeholder.
        assertTrue(png.delete());
        // An update broadcast to the provider queues another UPDATE_WIDGET start for this id.
        new AppWidget_radar().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        drive(nextService(app, "UPDATE_WIDGET"));
        assertEquals("", text(widget, R.id.tvWidgetRadarTime));
        Drawable placeholder = ((ImageView) widget.findViewById(R.id.ivWidgetRadar)).getDrawable();
        // The shadow records the resource a drawable came from, which identifies the placeholder
        // image.
        assertEquals(R.drawable.img_radar, shadowOf(placeholder).getCreatedFromResId());
    }

    private static City city(MeteoservisApp app, String name) {
        // Linear search by name; an unknown name fails the test with that name.
        for (Object city : app.cityManager.getCities()) {
            if (((City) city).name.equals(name)) {
                return (City) city;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * forecast.txt as ForecastCache reads it: the model run (UTC), then per city's grid point
     * 3-hourly lines from the current slot on; the first city from 68 °F, each next one 20 °F less.
     */
    private static void writeForecast(MeteoservisApp app, City... cities) throws Exception {
        List<String> points = new ArrayList<String>();
        for (City city : cities) {
            // The nearest grid key for each city, in argument order, so point index c matches the
            // city's position.
            points.add(app.geoGrid.findNearestGridKey(city));
        }
        // The run is the current slot cut down to UTC midnight, with 12 lines per point (36
        // hours). City c starts at 68 - 20c °F and each later slot adds one degree, e.g. city 1,
        // slot 2 gives 50 °F.
        Host.store(Host.forecast(Host.slotNow() / (24 * Host.HOUR) * (24 * Host.HOUR), Host.slotNow(), 12, points,
                (c, i) -> (68 - 20 * c + i) + ",5,SW 15,0.0,1015,40"));
    }

    /** The next start of AppWidgetUpdateService with the given action (earlier starts are skipped). */
    private static Intent nextService(MeteoservisApp app, String action) {
        Intent intent;
        // Skips starts of other actions or services; running out of starts fails with the awaited
        // action as the message.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(action, intent);
        } while (!action.equals(intent.getAction())
                || !AppWidgetUpdateService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the service as the system would: its worker thread handles the intent, then it ends. */
    private static void drive(Intent intent) {
        ServiceController<AppWidgetUpdateService> service =
                Robolectric.buildService(AppWidgetUpdateService.class, intent).create().startCommand(0, 1);
        // The service's worker looper, read by reflection, holds the start intent; idling it runs
        // the handling on this thread.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(worker).idle();
        // Ending the service, then idling the main looper, runs what the handling posted there.
        service.destroy();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String hhmm(Date time) {
        // Formats in the default time zone, the same local time the widgets draw.
        return new SimpleDateFormat("HH:mm").format(time);
    }
}
