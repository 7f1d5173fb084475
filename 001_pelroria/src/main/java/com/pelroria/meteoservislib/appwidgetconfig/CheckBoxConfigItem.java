/*
 * A true/false widget setting shown as a check box. The constructor reads the per-widget value,
 * createView binds it to the check box, clicks update it through CheckBoxClickListener, and
 * applyValue saves it. The item is always built enabled and without global writing, so only the
 * per-widget key is read and written.
 */
package com.pelroria.meteoservislib.appwidgetconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislite.R;

public final class CheckBoxConfigItem extends ConfigItem {
	CheckBox checkBox;
	private TextView titleView;
	boolean value;
	/**
	 * Returned by getValue when the item is disabled, and used whenever the stored value is
	 * missing or unreadable.
	 */
	private boolean defaultValue = true;
	
	public CheckBoxConfigItem(MeteoservisApplication application, String key, boolean allowGlobalSetting, 
			int appwidgetId, int titleResId, boolean enabled, boolean defaultValue) {
		super(application, key, false, appwidgetId, titleResId, true);
		this.defaultValue = defaultValue;
		
		try {
			if (this.isEnabled()) {
				if (!PrefsHelper.contains2(this.uniqueKey, application)) {
				}
			} else {
				this.value = this.defaultValue;
			}
			
			// Override the value with the latest one.
			this.value = PrefsHelper.getBoolean2(this.uniqueKey, this.defaultValue, application);
		}
		catch (Exception ex) {
		  // Any failure while reading preferences falls back to the default.
		  this.value = this.defaultValue;
		}
	}
	
	public final void applyValue(boolean writeGlobal) {
		if (this.globalSetting && writeGlobal) {
		  PrefsHelper.putBoolean(this.prefKey, this.value, this.context);
		}
		// The per-widget key is written on every call. For example, "appwidget_show_header" on
		// widget 12 writes "appwidget_show_header_12".
		PrefsHelper.putBoolean(this.uniqueKey, this.value, this.context);
	}
	
	/** 환경설정값을 돌려준다. */
	public final Object getValue() {
		// A disabled item reports the default, whatever the check box shows.
		return (this.enabled == true) ? this.value : this.defaultValue;
	}
	
	/** 항목창을 현시해준다. */
	public final View createView() {
		LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_appwidget_checkbox_config_item, null);
		
		// Store UI components and controllers.
		this.titleView = (TextView)view.findViewById(R.id.tvTitle);
		this.checkBox = (CheckBox)view.findViewById(R.id.cbValue);
		
		// Bind data to UI components.
		this.titleView.setText(this.titleResId);
		this.checkBox.setChecked(this.value);
		this.checkBox.setEnabled(this.isEnabled());
		
		// Bind listeners to UI components.
		if (this.isEnabled() == true) {
			// Only enabled items get a click listener, so a disabled box's value never changes
			// after construction.
			this.checkBox.setOnClickListener(new CheckBoxClickListener(this));
		}
		
		return view;
	}
}
