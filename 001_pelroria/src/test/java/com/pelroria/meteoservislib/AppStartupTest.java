package com.pelroria.meteoservislib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;
import com.pelroria.meteoservislite.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1, first half: the application as the manifest declares it, and what refreshWidgets builds. */
@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {
    private static final String DESCR = "current_situation_pg_descr";

    @Test
    public void freshInstallBuildsStoragePageSetAndCitiesBehindTheGate() throws Exception {
        // The manifest's application class must be the one the runner started.
        assertEquals(MeteoservisApp.class, RuntimeEnvironment.getApplication().getClass());
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();

        assertTrue(new File(MeteoservisApplication.dataDir, ".nomedia").exists());
        // the forecast (id 1) and the 8 sources; lite offers 2, 3, 4 and 9 only
        assertEquals(9, app.pageSet.size());
        assertTrue(app.pageSet.getSituation(1) instanceof ForecastCache);
        // Indexed by source id; index 0 is not used.
        boolean[] offered = {false, true, true, true, true, false, false, false, false, true};
        for (int id = 1; id <= 9; id++) {
            assertEquals("source " + id, offered[id], app.pageSet.getSituation(id).isVisible());
        }
        // no stored descriptor: every source in id order, shown and updated when offered
        assertEquals("2VE 3VE 4VE 5-- 6-- 7-- 8-- 9VE", pages(app));

        // cities.dat is the raw list, loaded; the default city is one of them
        byte[] raw;
        try (InputStream in = app.getResources().openRawResource(R.raw.cities)) {
            raw = in.readAllBytes();
        }
        File cities = new File(app.getFilesDir(), "cities.dat");
        assertTrue(Arrays.equals(raw, Files.readAllBytes(cities.toPath())));
        // One city per line of the raw file, with the trailing newline trimmed.
        assertEquals(new String(raw, "UTF-8").trim().split("\n").length, app.cityManager.getCityCount());
        City city = app.cityManager.getDefaultCity();
        assertNull(app.cityManager.getSelectedCity());
        // Looking up the default city's own coordinates must give back that city.
        City known = app.cityManager.findNearestCity(city.latitude, city.longitude);
        assertEquals(city.getKey(), known.getKey());
        assertEquals("Praha", known.name);

        // the tamper check fails closed; a fresh install has no licence confirmation
        app.verifyLicense();
        assertFalse(app.isLicensed());
        assertEquals(2, app.scheduler.getState());
    }

    @Test
    public void restoresPagesFromBothStoredFormats() {
        MeteoservisApp app = Host.prepare();
        // old format: shown ids * 100, hidden ids plain; sources never stored follow
        PrefsHelper.putString(DESCR, "300,5,400", app);
        app.refreshWidgets();
        // 300 and 400 give the shown sources 3 and 4, and plain 5 a hidden one. 2, 6, 7, 8 and 9
        // follow in id order, shown only where offered.
        assertEquals("3VE 4VE 5-- 2VE 6-- 7-- 8-- 9VE", pages(app));
        // new sources were added, so the descriptor is rewritten in the '#' format
        assertEquals("3;1;1;0#4;1;1;0#5;0;0;0#2;1;1;0#6;0;0;0#7;0;0;0#8;0;0;0#9;1;1;0", PrefsHelper.getString2(DESCR, "", app));

        // '#' format: id;visible;enabled[;showInWidget], missing flags are true (show in widget:
        // false), an unoffered source stays off
        PrefsHelper.putString(DESCR, "9;1;0;1#3;0;1#5;1;1#2", app);
        // 9 keeps its stored first place, and 5 is not offered, so it stays off despite its flags.
        // The unstored 4, 6, 7 and 8 follow.
        app.loadPages();
        assertEquals("9V-W 3-E 5-- 2VE 4VE 6-- 7-- 8--", pages(app));
    }

    /**
     * One token per page: the id, V if visible, E if enabled, and W only when shown in the widget.
     * So 9V-W is source 9, visible, not enabled, in the widget.
     */
    private static String pages(MeteoservisApplication app) {
        StringBuilder text = new StringBuilder();
        for (PageDescriptor page : app.pages) {
            text.append(text.length() > 0 ? " " : "").append(page.getSituationId())
                    .append(page.isVisible() ? "V" : "-").append(page.isEnabled() ? "E" : "-")
                    .append(page.isShowInWidget() ? "W" : "");
        }
        return text.toString();
    }
}
