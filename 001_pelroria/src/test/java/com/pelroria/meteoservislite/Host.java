package com.pelroria.meteoservislite;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Environment;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.service.LocationService;

import java.io.File;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.DataServer;

/**
 * The host's part under Robolectric: what the device and the system do for the app (mounted storage,
 * a bindable LocationService, the data server reached through a proxy setting).
 */
public final class Host {
    public static MeteoservisApp app() {
        return (MeteoservisApp) RuntimeEnvironment.getApplication();
    }

    /** External storage mounted, LocationService bindable; the network is up by Robolectric's default. */
    public static MeteoservisApp prepare() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MeteoservisApp app = app();
        // as on a device, unbinding does not report a disconnection
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                service.onBind(null));
        return app;
    }

    /** Serves the files under root as the data server; the app's fixed hosts reach it as a proxy. */
    public static DataServer serve(File root) throws java.io.IOException {
        DataServer server = new DataServer(root);
        int port = server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /** Tests of gated jobs begin behind the licence gate: the test opens it here, never the app. */
    public static void openGate(MeteoservisApplication app) throws Exception {
        Field state = MeteoservisApplication.class.getDeclaredField("licenseState");
        state.setAccessible(true);
        state.setInt(app, 1);
        app.scheduler.state = 0;
    }
}
