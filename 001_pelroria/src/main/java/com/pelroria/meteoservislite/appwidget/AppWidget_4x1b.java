/*
 * Type-4 widget provider that forwards each delete or update broadcast, with the affected widget
 * ids, to AppWidgetUpdateService as a DELETE_WIDGET or UPDATE_WIDGET intent.
 */
package com.pelroria.meteoservislite.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class AppWidget_4x1b extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("DELETE_WIDGET");
		updateIntent.putExtra("widgetTypeId", 4);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);
		
		context.startService(updateIntent);
	}

	/**
	 * Left empty: unlike the clock layouts, this type starts no clock service for its first or
	 * last instance.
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
		// Type 4 must stay equal to the number sent from onDeleted, so both intents name one
		// widget kind.
		updateIntent.putExtra("widgetTypeId", 4);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);
		
		context.startService(updateIntent);
	}
}
