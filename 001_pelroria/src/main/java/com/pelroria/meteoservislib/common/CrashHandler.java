package com.pelroria.meteoservislib.common;

import com.pelroria.meteoservislib.MeteoservisApplication;

/**
 * Writes an uncaught throwable to the app log, then hands it on to the handler that was the default
 * when this one was created (the system's, which ends the process).
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private MeteoservisApplication app;
	private Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(MeteoservisApplication app) {
		this.app = app;
		// Captured at construction, so this must be created before it is installed as the default,
		// or it would find itself and recurse.
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		// Logged first, since the previous handler may end the process.
		app.logThrowable(ex);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
