/*
 * Adds an icon-count slider and a show-header check box, checked by default, after the base
 * opacity and font colour items.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.support.v4.app.FragmentActivity;

import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislite.R;

public final class HeaderConfigList extends ConfigItemList {
	public HeaderConfigList(MeteoservisApplication application, FragmentActivity activity, int appwidgetId) {
		super(application, activity, appwidgetId);
		
		// 현시방식
		int[] iconModeIds = new int[] {R.string.lbl_icon_mode_schwitchable, R.string.lbl_icon_mode_compact, R.string.lbl_icon_mode_detail};
		
		// 아이콘 현시개수
		boolean enabled = (application.getPageCount() == AppState.STANDARD) ? false : true;
		// The slider is disabled in the STANDARD page-count state, and its value is then fixed at
		// the default 4.
		this.addItem(new SeekBarConfigItem(application, "appwidget_icon_count", false, 
				appwidgetId, R.string.lbl_icon_count, enabled, 3, 1, 8, 
				4, ""));
	    
	    // This value is stored per widget only, under "appwidget_show_header_" followed by the
	    // widget id.
	    this.addItem(new CheckBoxConfigItem(application, "appwidget_show_header", false, 
	    		appwidgetId, R.string.lbl_show_header, true, true));
	}
}
