/*
 * Opens a ZoomDialog seeded with the saved graph height factor, which defaults to 1.0, with 50 and
 * 200 passed to the dialog. The owning fragment receives the chosen value through its
 * FloatListener callback.
 */
package com.pelroria.meteoservislib.fragment;

import android.preference.Preference;

import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.widget.ZoomDialog;

final class ZoomClickListener
	implements android.preference.Preference.OnPreferenceClickListener
{

	ZoomClickListener(SettingsFragment settingsfragment)
	{
		owner = settingsfragment;
	}

	public final boolean onPreferenceClick(Preference preference)
	{
		float graphFactor = PrefsHelper.getFloatPref("graph_rel_height", 1.0F, owner.getActivity());
		ZoomDialog zoomDialog = new ZoomDialog(owner.getActivity(), owner, graphFactor, 50, 200);
		zoomDialog.show(owner.getFragmentManager(), "ZOOM_DIALOG");
		// Returning true marks the click as handled.
		return true;
	}

	private SettingsFragment owner;
}
