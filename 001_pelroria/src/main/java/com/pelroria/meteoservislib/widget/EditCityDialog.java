/*
 * Lets the user pick a city's correction on an 11-entry scroll picker, labelled in the unit from
 * lbl_temperatureUnitFull. The three-argument constructor stores the city, its adapter and the
 * correction the dialog opened with; onCreateDialog builds the labels and preselects the current
 * correction. CityOkListener later reads correctionPicker and compares the result against
 * originalCorrection, while CityCancelListener only closes the dialog.
 */
package com.pelroria.meteoservislib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.location.City;
import com.pelroria.meteoservislib.location.FavoriteCityAdapter;
import com.pelroria.meteoservislite.R;
import com.pelroria.scrollpicker.ScrollPickerView;
import com.pelroria.scrollpicker.adapter.StringPickerAdapter;

public final class EditCityDialog extends DialogFragment
{
	private Context context;
	private StringPickerAdapter correctionAdapter;
	/**
	 * Captured before any edit so CityOkListener can skip saving and notifying when the user
	 * confirms the same value.
	 */
	int originalCorrection;
	MeteoservisApplication app;
	City city;
	FavoriteCityAdapter cityAdapter;
	ScrollPickerView correctionPicker;
	private TextView cityView;


	public EditCityDialog()
	{
	}

	/**
	 * Needs a non-null city, since its correction is read at once.
	 */
	public EditCityDialog(Context context, City city, FavoriteCityAdapter cityAdapter)
	{
		this.context = context;
		this.city = city;
		this.originalCorrection = this.city.correction;
		this.cityAdapter = cityAdapter;
		app = (MeteoservisApplication)context.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Recreated by the system, the dialog has lost what it was opened with, so it closes.
		if (city == null)
		{
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String unit = context.getResources().getString(R.string.lbl_temperatureUnitFull);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_edit_city, null);

		cityView = (TextView)dialogView.findViewById(R.id.tvCity);
		correctionPicker = (ScrollPickerView)dialogView.findViewById(R.id.spvCorrection);

		// Picker entries cover corrections from -5 to +5
		String[] values = new String[11];
		for (int i = 0; i < 11; i++)
		{
			// E.g. i = 0 gives -5 plus the unit, i = 5 gives 0 with no sign, and i = 7 gets a plus
			// sign, giving +2.
			String val = Integer.toString(i - 5) + unit;
			val = (i - 5) > 0 ? "+" + val : val;
			values[i] = val;
		}

		alertDialogBuilder
			.setView(dialogView)
			.setNegativeButton(R.string.lbl_cancel, new CityCancelListener(this))
			.setPositiveButton(R.string.lbl_save, new CityOkListener(this))
			.setTitle(R.string.lbl_correction);

		correctionAdapter = new StringPickerAdapter(context, values);
		correctionAdapter.setTextSize(16);
		correctionAdapter.setItemHeight(60);
		correctionPicker.setAdapter(correctionAdapter);
		// Every entry is visible at once because the visible count equals the entry count.
		correctionPicker.setVisibleCount(correctionAdapter.getCount());

		cityView.setText(city.name);
		// Converts the stored correction back to a picker index by reversing CityOkListener's
		// offset, e.g. +2 becomes index 7.
		int pos = city.correction + 5;
		pos = pos < 0 ? 0 : (pos > correctionAdapter.getCount() ? correctionAdapter.getCount() - 1 : pos);
		correctionPicker.setCurrentIndexSilently(pos);
		setCancelable(true);

		return alertDialogBuilder.create();
	}
}
