package com.pelroria.meteoservislib.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Support Fragment that shows a preference screen read from a res/xml file, so dialogs of its
 * listeners can be shown on the support fragment manager. The values live in the package's default
 * preference file (com.pelroria.meteoservislite_preferences, the file PrefsHelper reads); a
 * preference missing there gets its defaultValue written when it is added. A tap on a row runs the
 * preference's own click handling and its OnPreferenceClickListener / OnPreferenceChangeListener.
 */
public class BasePreferenceFragment extends Fragment
{
	// Request code base of the preference manager; no preference here starts an activity for a
	// result.
	private static final int FIRST_REQUEST_CODE = 100;

	/**
	 * Both are null until loadPreferences runs; a subclass must call it before getPreference or
	 * onCreateView.
	 */
	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;

	/**
	 * Builds the preference screen from the xml with the framework's preference inflater: the root
	 * element is the screen, each element below it is made from its attributes and added to its
	 * parent element.
	 */
	protected final void loadPreferences(int xmlRes)
	{
		// The manager's constructor and inflateFromResource are platform-internal (public in the
		// android-all jar); the manager gives the preferences the default preference file.
		preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		// The empty screen made here becomes the root that the xml's elements are added to.
		preferenceScreen = preferenceManager.inflateFromResource(getActivity(), xmlRes,
				preferenceManager.createPreferenceScreen(getActivity()));
	}

	/**
	 * The preference with this key, or null.
	 */
	public final Preference getPreference(CharSequence key)
	{
		return preferenceScreen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The screen is the list's adapter and its item click listener.
		ListView listView = new ListView(getActivity());
		// A new ListView is made for each view; binding again moves the screen's adapter and click
		// handling to it.
		preferenceScreen.bind(listView);
		return listView;
	}
}
