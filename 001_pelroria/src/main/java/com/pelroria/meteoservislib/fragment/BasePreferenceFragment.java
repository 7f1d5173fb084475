package com.pelroria.meteoservislib.fragment;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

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

	private PreferenceManager preferenceManager;
	private PreferenceScreen preferenceScreen;

	/**
	 * Builds the preference screen from the xml: the root element is the screen, each element
	 * below it (PreferenceScreen, CheckBoxPreference, ListPreference, any other as a plain
	 * Preference) is made from its attributes (key, title, summary, defaultValue, entries,
	 * entryValues) and added to its parent element.
	 */
	protected final void loadPreferences(int xmlRes)
	{
		// The manager's constructor and PreferenceScreen's are platform-internal (public in the
		// android-all jar); they give the preferences the default preference file.
		preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		preferenceScreen = preferenceManager.createPreferenceScreen(getActivity());

		XmlResourceParser parser = getResources().getXml(xmlRes);
		AttributeSet attrs = Xml.asAttributeSet(parser);
		// The open elements, innermost last; the root is the screen itself.
		ArrayList<Preference> open = new ArrayList<Preference>();
		try
		{
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
			{
				if (type == XmlPullParser.START_TAG)
				{
					Preference preference;
					if (open.isEmpty())
						preference = preferenceScreen;
					else
					{
						String name = parser.getName();
						if (name.equals("PreferenceScreen"))
							preference = new PreferenceScreen(getActivity(), attrs);
						else if (name.equals("CheckBoxPreference"))
							preference = new CheckBoxPreference(getActivity(), attrs);
						else if (name.equals("ListPreference"))
							preference = new ListPreference(getActivity(), attrs);
						else
							preference = new Preference(getActivity(), attrs);
						((PreferenceGroup)open.get(open.size() - 1)).addPreference(preference);
					}
					open.add(preference);
				}
				else if (type == XmlPullParser.END_TAG)
					open.remove(open.size() - 1);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			parser.close();
		}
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
		preferenceScreen.bind(listView);
		return listView;
	}
}
