/*
 * Records on the owning SettingsFragment that the wind unit setting changed, so onDestroy notifies
 * the widget.
 */
package com.pelroria.meteoservislib.fragment;

import android.preference.Preference;

final class WindUnitsListener
	implements android.preference.Preference.OnPreferenceChangeListener
{

	WindUnitsListener(SettingsFragment settingsfragment)
	{
		owner = settingsfragment;
	}

	public final boolean onPreferenceChange(Preference preference, Object obj)
	{
		owner.windUnitsChanged = true;
		// Returning true lets the new value be saved.
		return true;
	}

	private SettingsFragment owner;
}
