/*
 * Pairs a city with its selection flag in the favourites list and mirrors that flag onto whichever
 * radio button the row currently binds.
 */
package com.pelroria.meteoservislib.location;

import android.widget.RadioButton;

public final class CityItem {

	City city;
	boolean selected;
	private RadioButton radioButton;

	public CityItem(FavoriteCityAdapter adapter, City city, boolean selected) {
		this.city = city;
		this.selected = false;
	}

	public final City getCity() {
		return city;
	}

	/**
	 * Rebinding applies the stored flag, so a recycled row shows this item's state.
	 */
	public final void bindRadioButton(RadioButton radio) {
		radioButton = radio;
		setSelected(selected);
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
		if (radioButton != null) {
			radioButton.setChecked(this.selected);
		}
	}
}
