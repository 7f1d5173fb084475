/*
 * Type-1 widget provider that draws nothing itself: it passes each delete or update broadcast,
 * with its widget ids, to AppWidgetUpdateService as a DELETE_WIDGET or UPDATE_WIDGET intent.
 */
package com.pelroria.meteoservislite.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget_2x1 extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("DELETE_WIDGET");
		// Type 1 must match the number sent from onUpdate, and each provider in this package uses
		// its own number.
		updateIntent.putExtra("widgetTypeId", 1);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);
		
		context.startService(updateIntent);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent updateIntent = new Intent(context, com.pelroria.meteoservislite.service.AppWidgetUpdateService.class);
		updateIntent.setAction("UPDATE_WIDGET");
		updateIntent.putExtra("widgetTypeId", 1);
		updateIntent.putExtra("widgetIdArr", appWidgetIds);

		context.startService(updateIntent);
	}
}
