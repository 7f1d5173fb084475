package com.pelroria.meteoservislib.appwidgetconfig;

import android.view.View;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;

/**
 * One setting with a global key and a per-widget key built from it and the widget ID.
 */
public abstract class ConfigItem {
	/** 응용프로그람 */
	protected MeteoservisApplication context;

	/** 환경설정 Key */
	protected String prefKey;

	/** 제목 */
	protected int titleResId;

	/** 창틀 ID가 붙은 환경설정 Key */
	protected String uniqueKey;

	/** 공통 환경설정에도 값을 기록하는가 */
	protected boolean globalSetting;

	/** 유효성을 표현 */
	protected boolean enabled;

	public ConfigItem(MeteoservisApplication application, String key, boolean allowGlobalSetting, int appwidgetId, int resId, boolean aEnabled) {
		this.context = application;
		this.prefKey = key;
		this.titleResId = resId;
		// For key "appwidget_icon_count" and widget 12 the per-widget key is
		// "appwidget_icon_count_12".
		this.uniqueKey = this.prefKey + "_" + Integer.toString(appwidgetId);
		this.globalSetting = allowGlobalSetting;
		this.enabled = aEnabled;
	}

	/** 값을 설정한다. */
	public abstract void applyValue(boolean aGlobal);

	/**
	 * Returns the value of configuration item.
	 */
	public abstract Object getValue();

	public abstract View createView();

	/**
	 * Gets the value indicating whether configuration item is enabled.
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}

	/** 환경설정 Key를 돌려준다. */
	public final String getKey() {
		return this.prefKey;
	}

	/** 창틀별 환경설정값이 있으면 지운다. */
	public final void removeWidgetValue() {
		// Removes only the per-widget value; the global value is kept.
		if (PrefsHelper.contains2(this.uniqueKey, this.context)) {
			PrefsHelper.remove(this.uniqueKey, this.context);
		}
	}
}
