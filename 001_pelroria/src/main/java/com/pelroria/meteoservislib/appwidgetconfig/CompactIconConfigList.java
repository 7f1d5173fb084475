/*
 * Adds an icon-count slider, from 3 to 8 in steps of 1, after the base opacity and font colour
 * items.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.support.v4.app.FragmentActivity;

import com.pelroria.meteoservislib.AppState;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislite.R;

public final class CompactIconConfigList extends ConfigItemList {
  public CompactIconConfigList(MeteoservisApplication application, FragmentActivity activity, int appwidgetId) {
    super(application, activity, appwidgetId);

    // 현시방식
    int[] iconModeIds = new int[]{R.string.lbl_icon_mode_schwitchable, R.string.lbl_icon_mode_compact, R.string.lbl_icon_mode_detail};

    // 아이콘 현시개수
    int state = application.getPageCount();
    // In the STANDARD page-count state the slider is disabled and reports the default 3. Otherwise
    // it is enabled with default 4, and a stored per-widget value overrides that.
    int defaultValue = (state == AppState.STANDARD) ? 3 : 4;
    boolean enabled = (state == AppState.STANDARD) ? false : true;
    this.addItem(new SeekBarConfigItem(application, "appwidget_icon_count", false, 
         appwidgetId, R.string.lbl_icon_count, enabled, 3, 1, 8, 
         defaultValue, ""));
  }
}
