/*
 * Opens the ConfigData activity when its preference is clicked, launching it from the owning
 * SettingsFragment.
 */
package com.pelroria.meteoservislib.fragment;

import android.content.Intent;
import android.preference.Preference;

import com.pelroria.meteoservislib.activity.ConfigData;

final class OpenConfigListener
	implements android.preference.Preference.OnPreferenceClickListener
{

	OpenConfigListener(SettingsFragment settingsfragment)
	{
		owner = settingsfragment;
	}

	public final boolean onPreferenceClick(Preference preference)
	{
		Intent i = new Intent(owner.getActivity(), ConfigData.class);
		owner.startActivity(i);
		// Returning false reports the click as unhandled, so the preference's default handling
		// still runs.
		return false;
	}

	private SettingsFragment owner;
}
