/*
 * Drives the locations dialog of Main under Robolectric from end to end. Each test builds Main
 * with start(), opens the dialog through the menu and acts on its rows or buttons. It then checks
 * the stored preferences, the action bar subtitle and the temperature the forecast page reports.
 * setUp writes a forecast whose four grid points carry distinct temperatures (10, 20, 30 and 40
 * °C), so celsiusNow() shows which city's grid point the forecast uses. Location tests feed GPS
 * fixes through the shadow LocationManager with fix(), and drain() reads the recorded service
 * starts or stops to see whether LocationService was run or stopped.
 */
package com.pelroria.meteoservislib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelroria.meteoservislib.activity.CityList;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.location.GeoGrid;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.service.LocationService;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.R;
import com.pelroria.meteoservislite.activity.Main;
import com.pelroria.scrollpicker.ScrollPickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * J10: the locations dialog (menu Lokace) and what it leads to: favourites, the temperature
 * correction, the country list, the current location and automatic location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {
    /**
     * Name of the City in row 0 of the favourites list, the entry that switches on automatic
     * location; every expected list from names() starts with it.
     */
    private static final String AUTO = "Automatická lokace";

    private MeteoservisApp app;
    private Main main;
    /**
     * Elapsed-realtime stamp of the latest simulated fix. fix() raises it by two minutes per call,
     * so consecutive fixes in one test are always two minutes apart.
     */
    private long fixNanos;

    @Before
    public void setUp() throws Exception {
        // prepare() mounts external storage and makes LocationService bindable; it runs before
        // every test, so each test starts from the same host state.
        app = Host.prepare();
        // The forecast file is on disk before any test builds Main.
        writeForecast();
    }

    /** J10: a favourite picked in the dialog becomes the city of the subtitle and of the forecast. */
    @Test
    public void selectFavouriteCity() throws Exception {
        start();
        City brno = city("Brno");
        // Same country, name and coordinates as the loaded Brno but with correction 3; the
        // selected key is later compared with brno.getKey(), and names() lists Brno only once.
        City built = new City("CZ", "Brno", brno.latitude, brno.longitude, 3); // same place, same favourite
        assertEquals(3, built.correction);
        app.cityManager.addFavorite(built);
        app.cityManager.addFavorite(city("Ostrava"));
        assertEquals(10, celsiusNow()); // no city chosen yet: the default city's (Praha) grid point

        ListView list = openLocations();
        assertEquals(Arrays.asList(AUTO, "Brno", "Ostrava"), names(list));
        // Row 1 is Brno, because row 0 is always the automatic entry.
        click(list, 1);

        assertEquals(brno.getKey(), PrefsHelper.getString2("sel_city_id", "", app));
        assertEquals("Brno", main.getActionBar().getSubtitle().toString());
        // 20 °C is the value of Brno's grid point (68 °F), so the forecast followed the selection.
        assertEquals(20, celsiusNow());
        // Picking a row also dismisses the dialog, so its fragment is no longer found by tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FAV_CITY_DIALOG"));
    }

    /** Delete drops a favourite; the correction (-5..+5) is saved in cities.dat and shifts the forecast. */
    @Test
    public void deleteFavouriteAndCorrectTemperature() throws Exception {
        start();
        City brno = city("Brno");
        app.cityManager.addFavorite(brno);
        app.cityManager.addFavorite(city("Ostrava"));
        app.cityManager.setSelectedCity(brno);
        ListView list = openLocations();

        // Row 2 is Ostrava; after its delete button, fav_cities holds only Brno's key, each key
        // followed by ';'.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList(AUTO, "Brno"), names(list));
        assertEquals(brno.getKey() + ";", PrefsHelper.getString2("fav_cities", "", app));

        list.getAdapter().getView(1, null, list).findViewById(R.id.btnEdit).performClick();
        // The edit dialog is a fragment shown through the main looper, so it exists only after
        // idling.
        ShadowLooper.idleMainLooper();
        AlertDialog edit = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("EDIT_CITY_DIALOG")).getDialog();
        assertEquals("Brno", ((TextView) edit.findViewById(R.id.tvCity)).getText().toString());
        ScrollPickerView picker = (ScrollPickerView) edit.findViewById(R.id.spvCorrection);
        // One entry per whole degree from -5 to +5, so index = correction + 5: index 5 is 0 °C and
        // index 7 is +2 °C.
        assertEquals(11, picker.getAdapter().getCount());
        assertEquals("-5°C", pickerText(picker, 0));
        assertEquals("+5°C", pickerText(picker, 10));
        assertEquals(5, picker.getCurrentIndex()); // the city's correction 0
        picker.setCurrentIndexSilently(7); // +2 °C
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // cities.dat is written asynchronously, so Host.await keeps running the main looper until
        // Brno's line ends in the new correction 2.
        Host.await(citiesDat(), () -> citiesDat().contains("CZ;Brno;49195100;16606800;2\n"));
        // Brno's 20 °C plus the +2 correction gives 22.
        assertEquals(22, celsiusNow());
        assertEquals("2°C", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tvCorrectionValue)).getText().toString());
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnEdit).performClick();
        main.recreate(); // the open dialog closes
        ShadowLooper.idleMainLooper();

        // a stored key ending in Brno's stays whole when Brno goes
        PrefsHelper.putString("fav_cities", "1" + brno.getKey() + ";" + brno.getKey() + ";", app);
        app.cityManager.removeFavorite(brno);
        assertEquals("1" + brno.getKey() + ";", PrefsHelper.getString2("fav_cities", "", app));
    }

    /** "Přidat lokaci": the country spinner filters by code, the search box by name prefix; a tap adds and selects. */
    @Test
    public void addCityFromCountryList() throws Exception {
        start();
        openLocations();
        // The negative button starts CityList; Robolectric only records the intent, so the test
        // builds the activity itself from it.
        locationsDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CityList.class.getName(), intent.getComponent().getClassName());
        CityList screen = Robolectric.buildActivity(CityList.class, intent).setup().get();
        ListView cities = (ListView) screen.findViewById(R.id.lvCities);

        // The list filter runs on its own thread, so the rows are polled. The first list shown is
        // the Czech one.
        awaitNames(cities, "Praha", "Brno", "Ostrava", "Plzeň", "Olomouc", "České Budějovice", "Hradec Králové",
                "Liberec");
        ((Spinner) screen.findViewById(R.id.spCountry)).setSelection(1);
        awaitNames(cities, "Bratislava", "Košice", "Žilina", "Banská Bystrica");
        assertEquals("SK", PrefsHelper.getString2("sel_country_id", "", app));
        ((EditText) screen.findViewById(R.id.etSearch)).setText("b");
        awaitNames(cities, "Bratislava", "Banská Bystrica");
        ((Filterable) cities.getAdapter()).getFilter().filter(null); // cleared: the whole country again
        awaitNames(cities, "Bratislava", "Košice", "Žilina", "Banská Bystrica");

        // Position 3 is Banská Bystrica in the unfiltered SK list.
        cities.performItemClick(cities.getAdapter().getView(3, null, cities), 3, 3);
        ShadowLooper.idleMainLooper();
        // A tap finishes CityList, and the city becomes a favourite and the selection.
        assertTrue(screen.isFinishing());
        String key = city("Banská Bystrica").getKey();
        assertEquals(key + ";", PrefsHelper.getString2("fav_cities", "", app));
        assertEquals(key, PrefsHelper.getString2("sel_city_id", "", app));
        assertEquals("Banská Bystrica", main.getActionBar().getSubtitle().toString());
    }

    /**
     * "Moje poloha": LocationService is bound and the fix gives the nearest city. Automatic location:
     * the service runs and each fix selects the nearest city, until a favourite is chosen again.
     */
    @Test
    public void currentAndAutomaticLocation() throws Exception {
        start();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Without an enabled GPS provider the simulated fixes below would not be delivered.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        String plzen = city("Plzeň").getKey();

        openLocations();
        // The positive button asks for the current position and shows a progress dialog until a
        // fix arrives.
        locationsDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The nearest city to 49.75, 13.40 is Plzeň, whose grid point gives 30 °C.
        fix(locations, 49.75, 13.40);
        assertFalse(progress.isShowing());
        // A fix for the current position adds the found city to the favourites as well as
        // selecting it.
        assertEquals(plzen + ";", PrefsHelper.getString2("fav_cities", "", app));
        assertEquals(plzen, PrefsHelper.getString2("sel_city_id", "", app));
        assertEquals("Plzeň", main.getActionBar().getSubtitle().toString());
        assertEquals(30, celsiusNow());

        // Empties the started-service queue so that the check after the next click sees only what
        // that click started.
        drain(true);
        click(openLocations(), 0); // Automatická lokace
        assertTrue(PrefsHelper.getBoolean2("auto_location", false, app));
        assertTrue(drain(true).contains(LocationService.class.getName()));
        // With automatic location on, this fix selects Ostrava (40 °C), but the favourites stay
        // unchanged.
        fix(locations, 49.83, 18.25);
        assertEquals("Ostrava", main.getActionBar().getSubtitle().toString());
        assertEquals(40, celsiusNow());
        assertEquals(plzen + ";", PrefsHelper.getString2("fav_cities", "", app));

        // Empties the stopped-service queue before a favourite is picked.
        drain(false);
        ListView list = openLocations();
        assertEquals(Arrays.asList(AUTO, "Plzeň"), names(list));
        // Picking a favourite switches automatic location off and stops LocationService.
        click(list, 1);
        assertFalse(PrefsHelper.getBoolean2("auto_location", true, app));
        assertTrue(drain(false).contains(LocationService.class.getName()));
        // Once the service is stopped, a fix near another city leaves the selection on Plzeň.
        fix(locations, 49.20, 16.60);
        assertEquals("Plzeň", main.getActionBar().getSubtitle().toString());
    }

    /** With no city to pick, a fix ends in "Polohu se nepodařilo zjistit" and nothing is chosen. */
    @Test
    public void locationNotFoundWithoutCities() throws Exception {
        app.getFilesDir().mkdirs();
        // An empty cities.dat makes the city manager load no cities, as the next assertion
        // confirms.
        new FileOutputStream(new File(app.getFilesDir(), "cities.dat")).close();
        start();
        assertEquals(0, app.cityManager.getCityCount());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        openLocations();
        locationsDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog progress = ShadowDialog.getLatestDialog();
        // With no cities, the fix has no nearest city to select.
        fix(locations, 49.75, 13.40);

        assertEquals("Polohu se nepodařilo zjistit", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
        assertNull(app.cityManager.getSelectedCity());
        assertEquals("", PrefsHelper.getString2("fav_cities", "", app));
    }

    // ---- helpers

    private void start() {
        // setup() runs the activity through create, start and resume; idling then runs the work it
        // posted.
        main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Menu Lokace: the favourites list of the CityListDialog it shows. */
    private ListView openLocations() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.mnuLocation));
        ShadowLooper.idleMainLooper();
        return (ListView) locationsDialog().findViewById(R.id.lvCityList);
    }

    private AlertDialog locationsDialog() {
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FAV_CITY_DIALOG"))
                .getDialog();
    }

    private static void click(ListView list, int position) {
        // Hands the listener the row view from the adapter and uses the position as the id too;
        // idling lets any dialog dismissal or started work complete.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is a City, including the automatic entry in row 0.
            names.add(((City) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /** The list's filter runs on its own thread: waits for the rows, then compares. */
    private static void awaitNames(ListView list, String... expected) throws InterruptedException {
        // Host.await runs the main looper at most 1000 times with 20 ms pauses before failing.
        Host.await(names(list).toString(), () -> names(list).equals(Arrays.asList(expected)));
    }

    /** An item's text, laid out where the picker draws it: inside the item's width. */
    private static String pickerText(ScrollPickerView picker, int index) {
        TextView item = (TextView) picker.getAdapter().getItemView(index, null, null);
        // Width exactly 200 px and height unconstrained, then laid out so that getLayout() is
        // non-null; a left edge under 200 means the text starts inside the item.
        item.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        item.layout(0, 0, 200, item.getMeasuredHeight());
        assertTrue(item.getLayout().getLineLeft(0) < 200);
        return item.getText().toString();
    }

    private City city(String name) {
        // Linear search by name over all loaded cities; an unknown name fails the test with that
        // name.
        for (Object c : app.cityManager.getCities()) {
            if (((City) c).name.equals(name)) {
                return (City) c;
            }
        }
        throw new AssertionError(name);
    }

    private int celsiusNow() {
        // Situation 1 is the forecast page, and entry 0 is the current 3-hour slot written by
        // writeForecast.
        return ((ForecastCache) app.pageSet.getSituation(1)).getForecasts().get(0).getCelsius();
    }

    private String citiesDat() {
        try {
            // A missing or unreadable file reads as "", so a waiting Host.await simply polls
            // again.
            return new String(Files.readAllBytes(new File(app.getFilesDir(), "cities.dat").toPath()), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** A GPS fix, delivered as the system delivers it (past the client's one-minute limit). */
    private void fix(LocationManager locations, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        // Two minutes between fixes keeps each one past the client's one-minute limit, so none is
        // ignored as too soon.
        fixNanos += TimeUnit.MINUTES.toNanos(2);
        location.setElapsedRealtimeNanos(fixNanos);
        shadowOf(locations).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** Class names of the services started (or stopped) since the last call. */
    private List<String> drain(boolean started) {
        List<String> names = new ArrayList<String>();
        Intent intent;
        // Consumes the recorded intents until the queue is empty, so a second call sees only later
        // starts or stops.
        while ((intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * forecast.txt as ForecastCache stores it: the model run, then 3-hourly lines from the current
     * slot for the grid points of Praha (50 °F = 10 °C), Brno (20 °C), Plzeň (30 °C) and Ostrava (40 °C).
     */
    private static void writeForecast() throws Exception {
        // 50, 68, 86 and 104 °F are 10, 20, 30 and 40 °C; the index is the grid point's position
        // in the list below.
        int[] fahrenheit = {50, 68, 86, 104};
        // The model run and the first line are both the current slot, with 8 three-hour lines per
        // point; the first field of each value line is the temperature.
        Host.store(Host.forecast(Host.slotNow(), Host.slotNow(), 8, Arrays.asList(GeoGrid.formatKey(50, 14),
                GeoGrid.formatKey(49, 17), GeoGrid.formatKey(50, 13), GeoGrid.formatKey(50, 18)),
                (point, i) -> fahrenheit[point] + ",5,SW 15,0.0,1015,40"));
    }
}
