package com.pelroria.meteoservislite.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/*
 * Clock widget; the clock is kept running by AppWidgetClockUpdateService.
 */
public class AppWidget_4x1_clock extends AppWidgetProvider {
	
	/**
	 * Widget type 3; deletion is sent to the update service, and the clock service is left to
	 * onDisabled.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("DELETE_WIDGET");
		updateIntent.putExtra("widgetTypeId", 3);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);

		context.startService(updateIntent);
	}

	/**
	 * The first instance starts the clock service.
	 */
	@Override
	public void onEnabled(Context context) {
		Intent clockIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetClockUpdateService.class);
		context.startService(clockIntent);
	}

	/**
	 * The last instance removed starts the clock service once more: it counts the clock widgets of
	 * every type and stops itself only when none is left.
	 */
	@Override
	public void onDisabled(Context context) {
		Intent clockIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetClockUpdateService.class);
		context.startService(clockIntent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("UPDATE_WIDGET");
		updateIntent.putExtra("widgetTypeId", 3);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);
		
		context.startService(updateIntent);

		// Starts the clock again on each update, so it keeps running after a restart; starting a
		// running service only delivers another start.
		Intent clockIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetClockUpdateService.class);
		context.startService(clockIntent);
	}
}
