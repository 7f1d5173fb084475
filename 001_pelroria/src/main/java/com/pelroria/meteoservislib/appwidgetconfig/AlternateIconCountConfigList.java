/*
 * Adds an icon-count slider to the base opacity and font colour items. It runs from 3 to 8 in
 * steps of 1, with default 4.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.support.v4.app.FragmentActivity;

import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislite.R;

public final class AlternateIconCountConfigList extends ConfigItemList {
	public AlternateIconCountConfigList(MeteoservisApplication application, FragmentActivity activity, int appwidgetId) {
		super(application, activity, appwidgetId);
		
		// 아이콘 현시개수
		boolean enabled = (application.getPageCount() == AppState.STANDARD) ? false : true;
		// The slider is disabled when the page count equals AppState.STANDARD. A disabled item
		// reports its default, so the count is then fixed at 4.
		this.addItem(new SeekBarConfigItem(application, "appwidget_icon_count", false, 
		      appwidgetId, R.string.lbl_icon_count, enabled, 3, 1, 8, 
		      4, ""));
	}
}
