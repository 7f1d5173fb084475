/*
 * Overrides getWidgetComponent from WidgetClockService to map integer widget type codes 1 to 7 to
 * the ComponentName of the matching AppWidget provider class in this package. Any other code
 * yields null, so code using the result must allow for a missing component.
 */
package com.pelroria.meteoservislite.service;

import android.content.ComponentName;

import com.pelroria.meteoservislib.service.WidgetClockService;
import com.pelroria.meteoservislite.appwidget.AppWidget_2x1;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1_clock;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x1b;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x2;
import com.pelroria.meteoservislite.appwidget.AppWidget_4x2a;
import com.pelroria.meteoservislite.appwidget.AppWidget_radar;

public class AppWidgetClockUpdateService extends WidgetClockService
{
	@Override
	protected final ComponentName getWidgetComponent(int widgetType)
	{
		ComponentName componentName;
		// Example: widgetType 3 gives the component for AppWidget_4x1_clock. Note that 5 maps to
		// AppWidget_4x2a and 6 maps to AppWidget_4x2.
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
		// Codes outside 1 to 7, including 0 and negatives, return null.
		default:
			componentName = null;
			break;
		}
		return componentName;
	}

}
