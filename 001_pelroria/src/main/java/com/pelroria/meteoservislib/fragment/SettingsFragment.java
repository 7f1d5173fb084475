/*
 * Hosts the app preference screen and attaches click and change listeners to the data
 * configuration, wind units and graph height preferences. ZoomDialog reports the chosen height
 * back through onValueChanged, and onColorSelected stores the widget font color. Both write
 * straight to shared preferences. Wind unit and font color changes are flagged so onDestroy
 * notifies the widget once, and onDestroy also re-arms the update alarm.
 */
package com.pelroria.meteoservislib.fragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.widget.ColorSelectListener;
import com.pelroria.meteoservislib.widget.FloatListener;
import com.pelroria.meteoservislite.R;

import java.util.Hashtable;

public final class SettingsFragment extends BasePreferenceFragment
	implements FloatListener, ColorSelectListener
{

	private MeteoservisApplication app;
	boolean windUnitsChanged;
	private boolean fontColorChanged;
	private Hashtable radarAreas;

	@Override
	public final void onValueChanged(float newValue)
	{
		// commit writes synchronously, unlike apply.
		PreferenceScreen prefscreen = (PreferenceScreen)getPreference("graph_rel_height");
		SharedPreferences.Editor prefEditor = prefscreen.getEditor();
		prefEditor.putFloat("graph_rel_height", newValue);
		prefEditor.commit();
	}

	@Override
	public final void onColorSelected(int color)
	{
		PreferenceScreen prefscreen = (PreferenceScreen)getPreference("view_appwidget_font_color");
		SharedPreferences.Editor prefEditor = prefscreen.getEditor();
		prefEditor.putInt("view_appwidget_font_color", color);
		prefEditor.commit();
		// Only the color flag is set here; wind unit changes are flagged by WindUnitsListener.
		fontColorChanged = true;
	}

	@Override
	public final void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		loadPreferences(R.xml.app_preferences);
		app = (MeteoservisApplication) getActivity().getApplicationContext();
		Resources resources = getResources();
		// Maps each stored area value to its display label by index, so the values array needs at
		// least as many entries as the options, in matching order.
		String radarOptions[] = resources.getStringArray(R.array.radar_areas);
		String radarValues[] = resources.getStringArray(R.array.radar_areas_values);
		radarAreas = new Hashtable();
		for (int i = 0; i < radarOptions.length; i++)
			radarAreas.put(radarValues[i], radarOptions[i]);

		resources.getTextArray(R.array.opacity);
		resources.getTextArray(R.array.temp_graph_modes);
		// Flags are reset on each creation so onDestroy acts only on changes made since then.
		windUnitsChanged = false;
		fontColorChanged = false;
		Preference prefData = getPreference("pref_data_configuration");
		// Each listener is attached only if its preference exists in the loaded XML.
		if (prefData != null)
			prefData.setOnPreferenceClickListener(new OpenConfigListener(this));
		CheckBoxPreference prefWindUnits = (CheckBoxPreference)getPreference("wind_units_mps");
		if (prefWindUnits != null)
			prefWindUnits.setOnPreferenceChangeListener(new WindUnitsListener(this));
		PreferenceScreen prefZoom = (PreferenceScreen)getPreference("graph_rel_height");
		if (prefZoom != null)
			prefZoom.setOnPreferenceClickListener(new ZoomClickListener(this));
	}

	@Override
	public final void onDestroy()
	{
		try
		{
			// Any exception from notifying or scheduling is logged, not rethrown, so
			// super.onDestroy still runs.
			if (windUnitsChanged || fontColorChanged)
				app.notifyWidget("UPDATE_WIDGET");
			app.alarmScheduler.scheduleNextUpdate();
		}
		catch (Exception e)
		{
			app.logException(e);
		}
		finally
		{
			// Cleared in finally so the reference is dropped even when re-arming the alarm
			// throws.
			app = null;
			super.onDestroy();
		}
	}
}
