/*
 * Static wrapper over one private SharedPreferences file. Every accessor opens the file by the
 * name stored through setPrefsName, so that name should be set before any other call. Reads,
 * writes and removals run under a shared static lock. Writes use commit, so they finish
 * synchronously and return commit's success flag.
 */
package com.pelroria.meteoservislib.common;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
	public static final Boolean TRUE  = true;
	public static final Boolean FALSE = false;

	public static final Boolean ENABLED = FALSE;
	
	private static String     prefsName = "";	
	/**
	 * Guards changes to prefsName and the get, put and remove methods. Because it is static, every
	 * caller in the process shares it.
	 */
	private static Object     lock      = new Object();
	
	/**
	 * Reports whether the key exists in the file, whatever type its value was stored under.
	 */
	public static boolean contains2(String s, Context ctx) {
		SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
		
		return preferences.contains(s);
	}

	public static void setPrefsName(String prefName) {
		synchronized (lock) {
			PrefsHelper.prefsName = prefName;
		}
	}

	/**
	 * Returns i when the key is absent. If the key holds another type, SharedPreferences throws
	 * ClassCastException, as it does for each getter here.
	 */
	public static int getInt2(String s, int i, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			return preferences.getInt(s, i);
		}
	}

	public static long getLong2(String s, long lDefault, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			return preferences.getLong(s, lDefault);
		}
	}

	public static float getFloatPref(String s, float fDefault, Context ctx) {
		synchronized (lock) {
			SharedPreferences prefs = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			return prefs.getFloat(s, fDefault);
		}
	}

	public static String getString2(String s, String s1, Context ctx) {
		synchronized (lock) {
			String string = null;
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			string = preferences.getString(s, s1);
			return string;
		}
	}

	public static boolean getBoolean2(String s, boolean flag, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			return preferences.getBoolean(s, flag);
		}
	}

	/**
	 * commit writes to storage before returning and gives false if the write failed. The put
	 * methods below behave the same way.
	 */
	public static boolean putInt(String s, int i, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(s, i);
			return editor.commit();
		}
	}

	public static boolean putLong(String s, long l, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(s, l);
			return editor.commit();
		}
	}

	public static boolean putString(String s, String s1, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(s, s1);
			return editor.commit();
		}
	}

	public static boolean putBoolean(String s, boolean flag, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(s, flag);
			return editor.commit();
		}
	}

	/**
	 * The key is checked first, so no commit happens when it is absent. contains2 takes no lock,
	 * so calling it while holding the lock cannot deadlock.
	 */
	public static void remove(String s, Context ctx) {
		synchronized (lock) {
			SharedPreferences preferences = ctx.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
			boolean contains = false;
			
			contains = PrefsHelper.contains2(s, ctx);

			if (contains) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.remove(s);
				editor.commit();
			}
		}
	}
}
