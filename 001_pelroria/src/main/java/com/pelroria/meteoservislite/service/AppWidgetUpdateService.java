/*
 * Supplies WidgetUpdateService with the pieces specific to this app. It provides an explicit
 * intent for this same service class and a launch intent for the Main activity. It also maps
 * widget type codes 1 to 7 to provider components, using the same table as the clock service, and
 * returns null for any other code.
 */
package com.pelroria.meteoservislite.service;

import android.content.ComponentName;
import android.content.Intent;

import com.pelroria.meteoservislib.service.WidgetUpdateService;
import com.pelroria.meteoservislite.activity.Main;
import com.pelroria.meteoservislite.appwidget.AppWidget_2x1;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1_clock;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1b;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x2;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x2a;
import com.pelroria.meteoservislite.appwidget.AppWidget_radar;

public class AppWidgetUpdateService extends WidgetUpdateService
{

    @Override
	protected final Intent getServiceIntent()
	{
	    // The intent is explicit, naming this class, so starting it always targets this service
	    // rather than resolving through intent filters.
	    return new Intent(this, AppWidgetUpdateService.class);
	}
	@Override
	protected final Intent getLaunchIntent()
	{
		// The explicit intent targets the Main activity in this app.
		return new Intent(this, Main.class);
	}

	@Override
	protected final ComponentName getWidgetComponent(int widgetType)
	{
		ComponentName componentName;
		// Example: type 7 gives AppWidget_radar, while type 8 falls through to default and returns
		// null.
		switch (widgetType)
		{
		case 1:
			componentName = new ComponentName(this, AppWidget_2x1.class);
			break;
		case 2:
			componentName = new ComponentName(this, AppWidget_4x1.class);
			break;
		case 3:
			componentName = new ComponentName(this, AppWidget_4x1_clock.class);
			break;
		case 4:
			componentName = new ComponentName(this, AppWidget_4x1b.class);
			break;
		case 5:
			componentName = new ComponentName(this, AppWidget_4x2a.class);
			break;
		case 6:
			componentName = new ComponentName(this, AppWidget_4x2.class);
			break;
		case 7:
			componentName = new ComponentName(this, AppWidget_radar.class);
			break;
		default:
			componentName = null;
			break;
		}
		return componentName;
	}
}
