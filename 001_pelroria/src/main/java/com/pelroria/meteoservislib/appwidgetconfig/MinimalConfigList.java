/*
 * Holds only the two items the ConfigItemList constructor adds: opacity and font colour.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.support.v4.app.FragmentActivity;

import com.pelroria.meteoservislib.MeteoservisApplication;

public final class MinimalConfigList extends ConfigItemList {
	public MinimalConfigList(MeteoservisApplication application, FragmentActivity activity, int appwidgetId) {
		super(application, activity, appwidgetId);
	}
}
