/*
 * Type-6 widget provider that forwards delete and update broadcasts, with their widget ids, to
 * AppWidgetUpdateService and also keeps the clock service going. AppWidgetClockUpdateService is
 * started when the first instance appears, when the last one goes and on every update. Each
 * callback is logged under the class name.
 */
package com.pelroria.meteoservislite.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppWidget_4x2 extends AppWidgetProvider {
	
	/**
	 * The tag is taken from the runtime class, so the log tag follows the class name without a
	 * hard-coded string.
	 */
	private String tag = this.getClass().getSimpleName();
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("DELETE_WIDGET");
		updateIntent.putExtra("widgetTypeId", 6);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);

		context.startService(updateIntent);
		Log.i(tag, "onDeleted");
	}

	@Override
	public void onEnabled(Context context) {
		// The first instance of this type starts the clock service.
		Intent clockIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetClockUpdateService.class);
		context.startService(clockIntent);
		Log.i(tag, "onEnabled");
	}

	/**
	 * The last instance removed starts the clock service once more: it counts the clock widgets of
	 * every type and stops itself only when none is left.
	 */
	@Override
	public void onDisabled(Context context) {
		Intent clockIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetClockUpdateService.class);
		context.startService(clockIntent);
		Log.i(tag, "onDisabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("UPDATE_WIDGET");
		updateIntent.putExtra("widgetTypeId", 6);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);

		context.startService(updateIntent);

		// The clock service is started again on each update, so one that has stopped since
		// onEnabled comes back. A running service just receives another start call.
		Intent clockIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetClockUpdateService.class);
		context.startService(clockIntent);
		Log.i(tag, "onUpdate");
	}
}
