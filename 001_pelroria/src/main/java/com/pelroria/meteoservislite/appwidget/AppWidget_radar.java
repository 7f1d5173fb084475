/*
 * Type-7 widget provider that hands every delete or update broadcast, with its widget ids, to
 * AppWidgetUpdateService as DELETE_WIDGET or UPDATE_WIDGET.
 */
package com.pelroria.meteoservislite.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget_radar extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("DELETE_WIDGET");
		updateIntent.putExtra("widgetTypeId", 7);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);

		context.startService(updateIntent);
	}

	/**
	 * Nothing to do for the first or last instance: unlike the clock layouts, this type starts no
	 * clock service.
	 */
	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("UPDATE_WIDGET");
		// Type 7 matches the number sent from onDeleted, so both intents name the same widget
		// kind.
		updateIntent.putExtra("widgetTypeId", 7);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);

		context.startService(updateIntent);
	}
}
