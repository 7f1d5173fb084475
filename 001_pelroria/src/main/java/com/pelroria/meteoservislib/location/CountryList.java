/*
 * Loads countries from the countries string-array resource, where each entry is "code;name", and
 * tracks which country is selected. The constructor loads the list before restoring the saved
 * selection because selectSavedCountry searches that list. selectCountry updates the index and
 * saves the chosen code to preferences.
 */
package com.pelroria.meteoservislib.location;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislite.R;

import java.util.ArrayList;
import java.util.Hashtable;

public final class CountryList {
	private ArrayList countries;
	private int selectedIndex;
	private MeteoservisApplication context;

	public CountryList(MeteoservisApplication context) {
		this.context = context;
		countries = new ArrayList();
		new Hashtable();
		loadCountries();
		selectSavedCountry();
	}

	private void selectSavedCountry() {
		selectedIndex = 0;
		String countryCode = PrefsHelper.getString2("sel_country_id",
				"", context);
		// The saved code is upper-cased and trimmed, then matched exactly against each country's
		// code; if nothing matches, index 0 stays selected.
		countryCode = countryCode.toUpperCase().trim();

		for (int i = 0; i < countries.size(); i++) {
			Country country = (Country) countries.get(i);
			if (country.code.equals(countryCode)) {
				selectedIndex = i;
				break;
			}
		}
	}

	private void loadCountries() {
		try {
			String row;
			for (CharSequence line : context.getResources().getTextArray(R.array.countries)) {
				row = line.toString();
				String[] parts = row.split(";");
				// An entry without a semicolon makes parts[1] fail, and the exception propagates
				// out of the constructor.
				Country country = new Country(parts[0], parts[1]);
				countries.add(country);
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	public final void selectCountry(int index) {
		Country country = (Country) countries.get(index);
		selectedIndex = index;
		PrefsHelper.putString("sel_country_id", country.code, context);
	}

	public final String[] getCountryNames() {
		String[] names = new String[countries.size()];
		for (int i = 0; i < countries.size(); i++) {
			names[i] = ((Country) countries.get(i)).name;
		}
		return names;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final Country getSelectedCountry() {
		// Throws when the resource array is empty, because index 0 does not exist.
		return (Country) countries.get(selectedIndex);
	}
}
