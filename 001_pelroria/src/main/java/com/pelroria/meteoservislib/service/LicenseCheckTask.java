/*
 * Runs the license check off the main thread. It copies a raw resource to checklib.jar in the
 * files directory and loads a class from that file with DexClassLoader. It then invokes two
 * methods on a new instance by reflection. The class name and both method names come from
 * app.params entries 8 to 10, and the optimized-dex directory from entry 7. The first call
 * receives the service, the ANDROID_ID, the package name, app.payload and app.apiKey. The second
 * receives the LicenseCallback that later reports the result.
 */
package com.pelroria.meteoservislib.service;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.pelroria.comoninterfaces.CheckInterface;
import com.pelroria.meteoservislib.LogLevel;
import com.pelroria.meteoservislite.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

final class LicenseCheckTask
		extends AsyncTask {

	private LicenseCheckService service;

	LicenseCheckTask(final LicenseCheckService service) {
		super();
		this.service = service;
	}

	@Override
	protected final Object doInBackground(final Object[] params) {
		Log.i(service.logTag, "CheckTask - doInBackground");
		String deviceID = null;
		String packageName = null;
		File cl = null;
		Exception ex = null;
		deviceID = Settings.Secure.getString(service.getContentResolver(), Settings.Secure.ANDROID_ID);
		packageName = service.getPackageName();
		// The callback is stored on the service before loading starts and is passed to the loaded
		// class further down.
		service.callback = new LicenseCallback(service);
		try {
			final String msg = "FilesDir: " + service.getFilesDir().getAbsolutePath();
			// If this block throws, cl stays null, so getAbsolutePath in the load step throws.
			// That catch then logs the error and stops the service.
			cl = new File(service.getFilesDir(), "checklib.jar");
			service.app.writeLog(LogLevel.INFO, msg);
		} catch (final Exception e) {
			service.app.logException(e);
		}
		// Create library file from resource
		try {
			final InputStream in = service.getResources().openRawResource(R.raw.cl);
			final FileOutputStream out = new FileOutputStream(cl);
			int readByte;
			// Copies one byte per read call. Opening FileOutputStream on an existing file
			// truncates it, so each run rewrites the file.
			for (readByte = in.read(); readByte != -1; readByte = in.read()) {
				out.write(readByte);
			}
			in.close();
			out.close();
		} catch (final Exception e) {
			// A failed copy is only logged, and the load step below still runs against whatever
			// file exists at that path.
			ex = e;
			service.app.logException(ex);
		}
		// Load the library and run the check
		try {
			final String path = cl.getAbsolutePath();
			final File dir = service.getDir(service.app.params[7], Context.MODE_PRIVATE);
			// The service's class loader is the parent, so shared types such as CheckInterface
			// resolve to the same Class objects. That is what lets the getMethod lookup with
			// CheckInterface.class match.
			final DexClassLoader loader = new DexClassLoader(path, dir.getAbsolutePath(), null,
					service.getClass().getClassLoader());
			final Class checkClass = loader.loadClass(service.app.params[8]);
			service.checker = checkClass.newInstance();
			final Object[] args1 = new Object[] { service, deviceID, packageName,
					service.app.payload,
					service.app.apiKey };
			final Class[] args2 =
					new Class[] { Context.class, String.class, String.class, byte[].class,
							String.class };
			checkClass.getMethod(service.app.params[9], args2).invoke(service.checker, args1);
			final Method method = checkClass.getMethod(service.app.params[10], CheckInterface.class);
			final Object[] args = new Object[] { service.callback };
			// onDestroy is looked up before the check method is invoked. If the class has no
			// public no-argument onDestroy, getMethod throws and the check never starts.
			service.onDestroyMethod = checkClass.getMethod("onDestroy");
			method.invoke(service.checker, args);
		} catch (final Exception e) {
			ex = e;
			service.app.logException(ex);
			// Stops the service on any load or invoke failure. No callback method may run in that
			// case, so nothing else would stop it.
			service.stopSelf();
		}
		// The task returns no result, and nothing happens on the main thread after it finishes.
		return null;
	}
}
