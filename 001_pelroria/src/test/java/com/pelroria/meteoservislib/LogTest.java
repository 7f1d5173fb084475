package com.pelroria.meteoservislib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelroria.meteoservislib.common.CrashHandler;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislite.Host;
import com.pelroria.meteoservislite.MeteoservisApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: errors and uncaught throwables reach the log file on external storage. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    @Test
    public void exceptionAndUncaughtThrowableReachTheLogFile() throws Exception {
        MeteoservisApp app = Host.prepare();
        app.refreshWidgets();
        // <external storage>/Meteoservis, fixed when the class loads (Robolectric's storage dir of the first test)
        File log = new File(MeteoservisApplication.dataDir, "meteoservislog.txt");

        app.logException(new IllegalStateException("download failed"));
        String text = read(log);
        assertTrue(text, text.contains("# Error - "));
        // The stack trace starts on the line after the message, with this test method.
        assertTrue(text, text.contains("java.lang.IllegalStateException: download failed\n"
                + LogTest.class.getName() + ".exceptionAndUncaughtThrowableReachTheLogFile("));

        // onCreate installed the crash handler; it logs, then hands on to the handler before it
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Set before the CrashHandler below is built; that handler hands the crash on to this
        // lambda, which records it.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        try {
            Error crash = new OutOfMemoryError("bitmap");
            new CrashHandler(app).uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), handedOn);
            assertTrue(read(log).contains("java.lang.OutOfMemoryError: bitmap\n"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(installed);
        }

        // the user's "system_log" switch off: errors are no longer written
        PrefsHelper.putBoolean("system_log", false, app);
        // The file's size before and after shows that nothing was appended.
        long size = log.length();
        app.logException(new IllegalStateException("not logged"));
        assertEquals(size, log.length());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
