/*
 * Runs Main under Robolectric against a stub data server and checks the forecast path end to end.
 * The served file is downloaded, stored as forecast.txt in the app's data directory, parsed into
 * the ForecastCache held as situation 1, and shown on tabs 0 to 2. setUp writes the city list,
 * selects Brno, removes any stored forecast and notes the current 3-hour slot. Each test then
 * serves a file built by forecast(), opens Main and calls awaitDownloads, which waits for the
 * store's downloads and idles the main looper so the work they posted runs. Expected values are
 * worked out from the same per-slot formulas, with celsius converting the served °F and adding
 * Brno's +3.
 */
package com.pelroria.meteoservislib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ForecastPagerAdapter;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.common.SunCalculator;
import com.pelroria.meteoservislib.common.SunriseSunset;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.location.CityManager;
import com.pelroria.meteoservislib.location.GeoGrid;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.plot.DataPoint;
import com.pelroria.meteoservislib.plot.LineStyle;
import com.pelroria.meteoservislib.plot.PlotSeries;
import com.pelroria.meteoservislib.plot.PlotStyle;
import com.pelroria.meteoservislib.plot.SIPlot;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.R;
import com.pelroria.meteoservislite.activity.Main;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.DataServer;

/**
 * J2-J5: the forecast downloaded from the data server (menu Aktualizace → Předpověď) for the
 * selected city, Brno, whose temperature correction is +3 °C, and shown on tabs 0 (current
 * forecast), 1 (3-hourly list) and 2 (graph). The served file holds every grid point; Brno's
 * nearest one (49 N, 17 E) has its own values, the others 0 °C. Entries start at the current
 * 3-hour slot of today (UTC).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForecastTest {
    private static final long HOUR = 60L * 60L * 1000L;
    /**
     * Country, name, latitude and longitude in millionths of a degree, then the temperature
     * correction. 49195100 is the 49.1951 used again in the sunrise check.
     */
    private static final String BRNO = "CZ;Brno;49195100;16606800;3";
    /**
     * Both arrays are indexed by Calendar.DAY_OF_WEEK - 1, so Sunday comes first.
     */
    private static final String[] DAYS = {"Neděle", "Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek", "Sobota"};
    private static final String[] SHORT_DAYS = {"Ne", "Po", "Út", "St", "Čt", "Pá", "So"};
    private static final String INVERSION = "Vzhledem k inverzní situaci se může vytvořit mlha nebo nízká oblačnost."
            + " Rozptylové podmínky budou zhoršené.";
    /** Brno's slots: T2m 41+i °F, T850 -5..-8 °C, SW 15 km/h, dry, 1010+ hPa, clouds 30 / 90 %. */
    private static final IntFunction<String> MILD = i -> (41 + i) + ",-" + (5 + i % 4) + ",SW 15,0.0,"
            + (1010 + i % 10) + "," + (i % 2 == 0 ? 30 : 90);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MeteoservisApp app;
    private DataServer server;
    private Main main;
    private long start; // the current 3-hour slot (UTC)

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        Host.openGate(app);
        // the user's city list, Brno with +3 °C, chosen earlier
        CityManager.writeCitiesFile(app, "CZ;Praha;50080000;14470000\n" + BRNO + "\n");
        PrefsHelper.putString("sel_city_id", new City(BRNO).getKey(), app);
        // A forecast stored by an earlier run is removed, so the first download is compared only
        // with what this test served.
        stored().delete();
        start = Host.slotNow();
        new File(folder.getRoot(), "data").mkdirs();
        server = Host.serve(folder.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
        stored().delete();
    }

    private static File stored() {
        // The forecast the app keeps in its data directory. The tests compare its bytes with what
        // was served.
        return new File(MeteoservisApplication.dataDir, "forecast.txt");
    }

    private static String format(String pattern, long time, TimeZone zone) {
        // Locale.ROOT keeps digits and separators independent of the default locale, and the zone
        // decides which wall-clock time is printed.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setTimeZone(zone);
        return format.format(new Date(time));
    }

    private static Calendar local(long time) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.setTimeInMillis(time);
        return c;
    }

    /** °F of the file → °C, plus Brno's correction. */
    private static int celsius(int fahrenheit) {
        // Rounds the conversion before adding 3. For example, 41 °F gives 5, so 8; 59 °F gives 15,
        // so 18; 42 °F gives 5.56, which rounds to 6, so 9.
        return (int) Math.round((fahrenheit - 32) * 5.0 / 9.0) + 3;
    }

    /** The forecast file: the model run, then 40 slots per grid point, Brno's from brno. */
    private String forecast(long run, IntFunction<String> brno) throws Exception {
        List<String> points = new ArrayList<>();
        // The grid resource holds one point per CRLF line, as latitude;longitude in millionths of
        // a degree. Each point is turned into GeoGrid's key, so Brno's nearest point can be found
        // by the key for 49 N, 17 E.
        try (java.io.InputStream in = app.getResources().openRawResource(R.raw.gfsgrid)) {
            for (String point : new String(in.readAllBytes(), "UTF-8").split("\r\n")) {
                String[] latLng = point.split(";");
                points.add(GeoGrid.formatKey(Integer.parseInt(latLng[0]) / 1e6, Integer.parseInt(latLng[1]) / 1e6));
            }
        }
        int brnoPoint = points.indexOf(GeoGrid.formatKey(49.0, 17.0));
        // The served slots start at start and, as the tests check, follow one another 3 hours
        // apart. Every point except Brno's gets the 32 °F line, which is 0 °C before any city
        // correction.
        return Host.forecast(run, start, 40, points, (point, i) -> point == brnoPoint ? brno.apply(i) : "32,0,N 5,0.0,1000,0");
    }

    private String serve(String content) throws Exception {
        // Writes the text the stub server returns for data/forecast.txt and hands it back, so a
        // test can compare the stored copy byte for byte.
        Files.write(new File(folder.getRoot(), "data/forecast.txt").toPath(), content.getBytes("UTF-8"));
        return content;
    }

    private static void settle() {
        // Runs the pending main-looper work, then moves the looper clock on 100 ms so short
        // delayed posts run as well.
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the data store's downloads, then runs what they posted to the UI. */
    private void awaitDownloads() throws InterruptedException {
        Host.awaitDownloads(app);
        settle();
    }

    /** Menu Aktualizace → Předpověď. */
    private void update() throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.mnuUpdatesData);
        awaitDownloads();
    }

    /** Main from the launcher, then menu Aktualizace → Předpověď. */
    private void open() throws InterruptedException {
        main = Robolectric.buildActivity(Main.class).setup().get();
        update();
    }

    private ForecastCache cache() {
        // Situation 1 of the page set is the forecast; the cast fails if any other kind of
        // situation sits there.
        return (ForecastCache) app.pageSet.getSituation(1);
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.pager);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Tab 0's row of the current slot. */
    private View currentRow() {
        return ((ViewGroup) main.findViewById(R.id.llFirst)).getChildAt(0);
    }

    private boolean shows(ImageView view, int drawable) {
        Drawable shown = view.getDrawable();
        // Compares constant states rather than drawable objects. Each resource load returns a new
        // Drawable, but drawables loaded from the same resource share their ConstantState.
        return shown != null && shown.getConstantState() == main.getResources().getDrawable(drawable).getConstantState();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> plotList(SIPlot plot, String name) throws Exception {
        // Reads one of SIPlot's private lists by reflection. The name must match a declared field,
        // or getDeclaredField throws NoSuchFieldException.
        Field field = SIPlot.class.getDeclaredField(name);
        field.setAccessible(true);
        return (List<T>) field.get(plot);
    }

    private static List<Integer> values(PlotSeries series) {
        List<Integer> values = new ArrayList<>();
        for (Object point : series.points) {
            // Each point's y is truncated to an int.
            values.add(((DataPoint) point).y.intValue());
        }
        return values;
    }

    @Test
    public void forecastIsFetchedStoredAndParsedForTheSelectedCity() throws Exception {
        // automatic on the first tab at start
        String first = serve(forecast(start - 6 * HOUR, MILD));
        main = Robolectric.buildActivity(Main.class).setup().get();
        awaitDownloads();
        // The file downloaded automatically at start is stored byte for byte.
        assertEquals(first, new String(Files.readAllBytes(stored().toPath()), "UTF-8"));

        // a newer file, fetched from the menu; its values in the documented form, a space after each comma
        String second = serve(forecast(start - 3 * HOUR, i -> (59 + i) + ", -2, NW 25, 0.4, 1002, 60"));
        update();
        assertEquals(second, new String(Files.readAllBytes(stored().toPath()), "UTF-8"));
        ForecastCache cache = cache();
        // The cache keeps the model run time read from the file, and each entry's UTC time lies 3
        // hours after the one before it.
        assertEquals(start - 3 * HOUR, cache.getModelCalculationTime().getTimeInMillis());
        assertEquals(40, cache.getForecasts().size());
        for (int i = 0; i < 40; i++) {
            assertEquals(start + i * 3 * HOUR, cache.getDay(i).getUtcTime().getTimeInMillis());
            // Brno's grid point, °F → °C, + 3
            assertEquals(celsius(59 + i), cache.getDay(i).getCelsius());
        }
        // The served NW comes back as SZ, and the wind speed and pressure are parsed as served.
        assertEquals("SZ", cache.getDay(0).getWindCompass());
        assertEquals(25, cache.getDay(0).getWindSpeedKmh());
        assertEquals(1002, cache.getDay(0).getPressure());
        // data_changed reached the screen
        assertEquals(celsius(59) + "°", text(currentRow(), R.id.tvTemperature1));
    }

    @Test
    public void currentForecastPageShowsTheCurrentSlot() throws Exception {
        serve(forecast(start - 6 * HOUR, MILD));
        open();
        assertEquals("Brno", text(R.id.tvCity));
        View row = currentRow();
        assertEquals(celsius(41) + "°", text(row, R.id.tvTemperature1));
        assertEquals("JZ 15 km/h", text(row, R.id.tvWind));
        // MILD gives slot 0 a cloud cover of 30 % and slot 1 a cover of 90 %, and the two
        // descriptions follow that difference.
        assertEquals("Mělo by být většinou polojasno, beze srážek. Teplota se bude pohybovat okolo " + celsius(41)
                + "°C. Povane slabý jihozápadní vítr o průměrné rychlosti 15 km/h", text(R.id.tvDescrFirst));
        assertEquals("Později bude zataženo, beze srážek. Teplota vystoupí na " + celsius(42)
                + "°C. Povane slabý jihozápadní vítr o průměrné rychlosti 15 km/h", text(R.id.tvDescrSecond));
        assertEquals(View.GONE, main.findViewById(R.id.tvWarning).getVisibility());
        // today's sunrise and sunset in Brno, local time
        long[] sun = sun(System.currentTimeMillis(), 49.1951, 16.6068);
        assertNear(sun[0], text(R.id.tvSunriseTime));
        assertNear(sun[1], text(R.id.tvSunsetTime));
        // a polar day (Svalbard, 21 June) has neither: nothing is left over from Brno
        SunriseSunset polar = new SunriseSunset();
        assertFalse(SunCalculator.computeSunriseSunset(78.22, 15.65, new LocalCalendar(2024, 5, 21, 0, 0, 0), polar));
        assertNull(polar.getSunrise());
        assertNull(polar.getSunset());
        assertEquals("Poslední aktualizace: před chvílí", text(R.id.tvLastUpdate));
        // The model run time is shown in the default zone as d.M.yyyy HH:mm.
        assertEquals("Výpočet modelu: " + format("d.M.yyyy HH:mm", start - 6 * HOUR, TimeZone.getDefault()),
                text(R.id.tvModelCalculation));

        // a layout without the optional city line still refreshes the rest
        CurrentForecastFragment page = (CurrentForecastFragment) ((ForecastPagerAdapter) pager().getAdapter()).getItem(0);
        // Clearing cityView mimics a layout without the city line. refresh must still redraw the
        // current row without touching the missing view.
        page.cityView = null;
        page.refresh();
        assertEquals(celsius(41) + "°", text(currentRow(), R.id.tvTemperature1));
    }

    /** Sunrise and sunset (UTC millis) of the UTC day of t, by the plain solar formula (a few minutes off at most). */
    private static long[] sun(long t, double lat, double lng) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Integer division floors t to the UTC midnight; for example, 36 hours in becomes 24
        // hours.
        day.setTimeInMillis(t / (24 * HOUR) * (24 * HOUR));
        int n = day.get(Calendar.DAY_OF_YEAR);
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI / 365 * (n + 10)));
        double b = 2 * Math.PI * (n - 81) / 364;
        double equation = 9.87 * Math.sin(2 * b) - 7.53 * Math.cos(b) - 1.5 * Math.sin(b);
        // Solar noon in minutes after UTC midnight: 720, minus 4 minutes per degree east, minus
        // the equation of time. At 16.6068 E the longitude term alone is about 66 minutes.
        double noon = 720 - 4 * lng - equation;
        // The hour angle at sunrise, in degrees, uses -0.833° for refraction and the sun's radius.
        // Each degree is 4 minutes either side of noon.
        double halfDay = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(-0.833))
                - Math.sin(Math.toRadians(lat)) * Math.sin(declination))
                / (Math.cos(Math.toRadians(lat)) * Math.cos(declination))));
        long midnight = day.getTimeInMillis();
        return new long[] {midnight + (long) ((noon - 4 * halfDay) * 60000), midnight + (long) ((noon + 4 * halfDay) * 60000)};
    }

    private static void assertNear(long expected, String shown) {
        Calendar at = local(expected);
        // Reads hours and minutes from the shown "HH:mm" and compares them with the expected time
        // in the default zone, allowing up to 10 minutes of difference.
        int minutes = Integer.parseInt(shown.substring(0, 2)) * 60 + Integer.parseInt(shown.substring(3));
        int difference = Math.abs(minutes - (at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE)));
        assertTrue(shown + " vs " + format("HH:mm", expected, TimeZone.getDefault()), difference <= 10);
    }

    @Test
    public void listPageShowsSlotsAndFollowsATappedDayIcon() throws Exception {
        serve(forecast(start - 6 * HOUR, MILD));
        open();
        ListView list = (ListView) main.findViewById(R.id.lvForecast);
        // The list adapter holds all 40 slots.
        assertEquals(40, list.getAdapter().getCount());
        pager().setCurrentItem(1);
        settle();
        // Child 1 is the slot 3 hours after the current one, so MILD's i = 1 gives 42 °F, which
        // becomes 9 °C, and a pressure of 1010 + 1 = 1011 hPa.
        View row = list.getChildAt(1);
        Calendar at = local(start + 3 * HOUR);
        assertEquals(SHORT_DAYS[at.get(Calendar.DAY_OF_WEEK) - 1] + format(" HH:mm", start + 3 * HOUR, TimeZone.getDefault()),
                text(row, R.id.tvDay));
        assertEquals(celsius(42) + "°", text(row, R.id.tvTemperature1));
        assertEquals("0,0 mm", text(row, R.id.tvPrecipitation));
        assertEquals("JZ 15 km/h", text(row, R.id.tvWind));
        assertEquals("1011 hPa", text(row, R.id.tvPressure));
        // the striped row's background spans the row
        assertEquals(list.getWidth(), ((ViewGroup) row).getChildAt(0).getWidth());

        // tab 2, the second day's icon (tomorrow noon): tab 1 at tomorrow 06:00 UTC
        pager().setCurrentItem(2);
        settle();
        main.findViewById(R.id.ivIcon2).performClick();
        settle();
        assertEquals(1, pager().getCurrentItem());
        // Tomorrow's 00:00 UTC. The list must scroll to the slot 6 hours later; for example, with
        // start at 15:00 UTC that slot is 15 hours ahead, which is position 5.
        long tomorrow = start / (24 * HOUR) * (24 * HOUR) + 24 * HOUR;
        int position = (int) ((tomorrow + 6 * HOUR - start) / (3 * HOUR));
        assertEquals(position, list.getFirstVisiblePosition());
        // substring(3) drops the two-letter day name and the space after it.
        assertEquals(format("HH:mm", tomorrow + 6 * HOUR, TimeZone.getDefault()),
                text(list.getChildAt(0), R.id.tvDay).substring(3));
    }

    @Test
    public void graphPageShowsDaysPlotAndTimeLine() throws Exception {
        serve(forecast(start - 6 * HOUR, MILD));
        open();
        pager().setCurrentItem(2);
        settle();
        // three day columns over the plot's three days: today (no noon slot left after 15 UTC),
        // tomorrow, the day after
        int slotsLeft = (int) ((start % (24 * HOUR)) / (3 * HOUR));
        long today = start - slotsLeft * 3 * HOUR;
        int[] rows = {R.id.l1, R.id.l2, R.id.l3};
        for (int d = 0; d < 3; d++) {
            ViewGroup column = (ViewGroup) main.findViewById(rows[d]);
            assertEquals(View.VISIBLE, column.getVisibility());
            long noon = today + d * 24 * HOUR + 12 * HOUR;
            // The first column shows the missing-data text once slotsLeft exceeds 4, that is from
            // 15:00 UTC, when today's 12:00 slot has passed. Otherwise it shows the local weekday
            // and date of that day's noon.
            String day = slotsLeft > 4 && d == 0 ? "Chybí\ndata"
                    : DAYS[local(noon).get(Calendar.DAY_OF_WEEK) - 1] + "\n" + format("d.M.", noon, TimeZone.getDefault());
            assertEquals(day, ((TextView) column.getChildAt(0)).getText().toString());
        }
        // under the first two, the night after (00 UTC)
        int[] nights = {R.id.ivIcon1n, R.id.ivIcon2n};
        for (int d = 0; d < 2; d++) {
            ViewGroup night = (ViewGroup) main.findViewById(nights[d]).getParent();
            assertEquals(View.VISIBLE, night.getVisibility());
            // The night label is the slot at the following 00 UTC, whose index from start is (that
            // midnight - start) / 3 h. For example, with start at 15:00 that is index 3, MILD's 44
            // °F, shown as 10°.
            assertEquals(celsius(41 + (int) ((today + (d + 1) * 24 * HOUR - start) / (3 * HOUR))) + "° ",
                    ((TextView) night.getChildAt(0)).getText().toString());
        }
        // Only three day columns are filled; the fourth and fifth are hidden.
        assertEquals(View.GONE, main.findViewById(R.id.l4).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.l5).getVisibility());
        // rlDay2's first child shows the slot 36 hours after today's midnight, that is tomorrow at
        // 12 UTC.
        assertEquals(celsius(41 + (int) ((today + 36 * HOUR - start) / (3 * HOUR))) + "° ",
                ((TextView) ((ViewGroup) main.findViewById(R.id.rlDay2)).getChildAt(0)).getText().toString());

        // the temperature plot: 24 slots from 00 UTC, past ones at the current value; bars, noon and night lines
        SIPlot plot = (SIPlot) main.findViewById(R.id.graphTemperature);
        List<PlotSeries> series = plotList(plot, "series");
        List<PlotStyle> styles = plotList(plot, "seriesStyles");
        List<Integer> expected = new ArrayList<>();
        for (int k = 0; k < 24; k++) {
            // The plot's 24 slots start at today's 00 UTC. Those before start repeat slot 0's
            // value, and slot k from slotsLeft on is MILD's i = k - slotsLeft.
            expected.add(celsius(41 + Math.max(0, k - slotsLeft)));
        }
        assertEquals(3, series.size());
        assertEquals(expected, values(series.get(0)));
        assertEquals(LineStyle.BAR, styles.get(0).getStyle());
        int background = ((ColorDrawable) plot.getBackground()).getColor(); // dark under SIPlot's white labels
        assertTrue(Color.red(background) + Color.green(background) + Color.blue(background) < 3 * 128);

        // menu: 850 hPa series on; the switch: curves without noon and night lines
        shadowOf(main).clickMenuItem(R.id.mnuShowTemp850);
        settle();
        series = plotList(plot, "series");
        // The 850 hPa series comes second. MILD gives -5 at index 0, which is a past slot or slot
        // 0 itself, and -6 at slotsLeft + 1, which is i = 1.
        assertEquals(4, series.size());
        assertEquals(Integer.valueOf(-5), values(series.get(1)).get(0));
        assertEquals(Integer.valueOf(-(5 + 1 % 4)), values(series.get(1)).get(slotsLeft + 1));
        main.findViewById(R.id.ivTempPlotSwitch).performClick();
        settle();
        series = plotList(plot, "series");
        styles = plotList(plot, "seriesStyles");
        // After the switch only the temperature and 850 hPa series remain, drawn as smooth curves
        // with the same values.
        assertEquals(2, series.size());
        assertEquals(LineStyle.SMOOTH, styles.get(0).getStyle());
        assertEquals(expected, values(series.get(0)));
        // The second click turns the 850 hPa series off again, leaving one series.
        shadowOf(main).clickMenuItem(R.id.mnuShowTemp850);
        settle();
        assertEquals(1, plotList(plot, "series").size());
    }

    @Test
    public void failedDownloadsKeepTheOldForecastAndRetry() throws Exception {
        String good = serve(forecast(start - 6 * HOUR, MILD));
        open();
        String shown = celsius(41) + "°";

        // the server is down
        server.stop();
        // before bounds the retry time, which must lie 15 minutes after some moment during the
        // failed update.
        long before = System.currentTimeMillis();
        update();
        long retry = PrefsHelper.getLong2("forecast_next_try", 0L, app);
        assertTrue(retry >= before + 15 * 60000L && retry <= System.currentTimeMillis() + 15 * 60000L);
        assertEquals(good, new String(Files.readAllBytes(stored().toPath()), "UTF-8"));
        assertEquals(celsius(41), cache().getDay(0).getCelsius());
        assertEquals(shown, text(currentRow(), R.id.tvTemperature1));

        // the server answers, but not with a forecast
        serve("<html><body>Service temporarily unavailable</body></html>");
        // A new server is started on the same folder, and the field is replaced so tearDown stops
        // this one.
        server = Host.serve(folder.getRoot());
        update();
        // The HTML answer is rejected like the outage: the retry time stays at least 15 minutes
        // out, and the stored file, the 40 parsed slots and the shown value are all kept.
        assertTrue(PrefsHelper.getLong2("forecast_next_try", 0L, app) >= before + 15 * 60000L);
        assertEquals(good, new String(Files.readAllBytes(stored().toPath()), "UTF-8"));
        assertEquals(40, cache().getForecasts().size());
        assertEquals(shown, text(currentRow(), R.id.tvTemperature1));
    }

    @Test
    public void snowIconsAndInversionWarningFollowTheTemperatures() throws Exception {
        // slot 0: -4 °C, -1 °C aloft: snow, inversion 3; slot 1: -4 °C, +2 °C aloft: rain, inversion 6;
        // slot 2: 2 °C, 0 °C aloft (both limits): snow; slot 3: 3 °C, 0 °C aloft: rain
        String[] slots = {"19,-1", "19,2", "30,0", "32,0"};
        // Each slot line is T2m in °F, T850 in °C, wind, precipitation, pressure and cloud. For
        // example, 19 °F rounds to -7 °C, and Brno's +3 makes -4 °C.
        serve(forecast(start - 6 * HOUR, i -> (i < 4 ? slots[i] : "41,-5") + ",N 5,1.0,1000,95"));
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvWarning).getVisibility());
        assertEquals(INVERSION, text(R.id.tvWarning));
        assertTrue(text(R.id.tvDescrFirst), text(R.id.tvDescrFirst).startsWith(
                "Mělo by být většinou zataženo se slabým sněžením či sněhovými přeháňkami."));
        // The second description's icon is the same drawable as slot 1's row icon below.
        assertTrue(shows((ImageView) main.findViewById(R.id.ivIconSecond), R.drawable.img_b5d1));
        pager().setCurrentItem(1);
        settle();
        ListView list = (ListView) main.findViewById(R.id.lvForecast);
        // The expected row icons alternate, matching the slots that the comment at the top of this
        // test marks as snow or rain.
        int[] icons = {R.drawable.img_b5s1, R.drawable.img_b5d1, R.drawable.img_b5s1, R.drawable.img_b5d1};
        for (int i = 0; i < 4; i++) {
            assertTrue("row " + i, shows((ImageView) list.getChildAt(i).findViewById(R.id.ivForecastIcon), icons[i]));
        }

        // inversion 1 now, 6 next: no warning
        slots[0] = "19,-3";
        // Only slot 0 changes, to -3 °C aloft; the other slots stay as they were.
        serve(forecast(start - 6 * HOUR, i -> (i < 4 ? slots[i] : "41,-5") + ",N 5,1.0,1000,95"));
        update();
        assertEquals(View.GONE, main.findViewById(R.id.tvWarning).getVisibility());
    }
}
