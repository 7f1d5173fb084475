/*
 * Shows the favourite cities, optionally headed by the auto-location entry, as rows with a radio
 * button, a correction value and edit and delete buttons. A parallel items list holds one CityItem
 * per city in the same order and keeps the selection state. selectCity marks one item, then either
 * stores that city in CityManager or switches the preferences to auto location, and in both cases
 * asks the app to update its location service. The delete and edit listeners look up items by the
 * position captured in getView.
 */
package com.pelroria.meteoservislib.location;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.MiscUtils;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislite.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class FavoriteCityAdapter extends ArrayAdapter {

	Context context = null;
	/**
	 * Must stay index-aligned with the superclass list; DeleteCityListener keeps the two aligned
	 * by removing from both.
	 */
	ArrayList items = new ArrayList();
	FragmentManager fragmentManager;
	MeteoservisApplication app;

	public FavoriteCityAdapter(Context context,
			FragmentManager fragmentManager, int resourceId, ArrayList list) {
		super(context, resourceId, list);

		this.context = context;
		app = (MeteoservisApplication) this.context.getApplicationContext();
		this.fragmentManager = fragmentManager;

		boolean autoLocationMode = PrefsHelper.getBoolean2("auto_location",
				PrefsHelper.FALSE.booleanValue(), context);

		Iterator it = list.iterator();
		while (it.hasNext()) {
			City city = (City) it.next();
			CityItem item = new CityItem(this, city, false);
			items.add(item);

			// In auto-location mode only the isAuto entry starts selected; otherwise the city that
			// is the same object as CityManager's selected city starts selected.
			if (autoLocationMode) {
				if (city.isAuto) {
					item.setSelected(true);
				}
			} else if (app.cityManager.getSelectedCity() == city) {
				item.setSelected(true);
			}
		}
	}

	public final void selectCity(int position) {
		// Every item is cleared first, so only the chosen item stays checked.
		Iterator iterator = items.iterator();
		do {
			if (!iterator.hasNext())
				break;
			CityItem item = (CityItem) iterator.next();
			item.setSelected(false);
		} while (true);

		CityItem citem = (CityItem) items.get(position);
		citem.setSelected(true);
		City city = citem.getCity();

		// Choosing a real city turns auto location off and makes that city the selected one.
		// Choosing the auto entry only turns auto location on and leaves the previous selection in
		// CityManager.
		if (!city.isAuto) {
			app.cityManager.setSelectedCity(city);
			PrefsHelper.putBoolean("auto_location", false,
					context);
			app.updateLocationService();
		} else {
			PrefsHelper.putBoolean("auto_location", true,
					context);
			app.updateLocationService();
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		CityItem item;

		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) (context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(R.layout.layout_fav_city_item, parent, false);
		}

		item = (CityItem) items.get(position);

		if (item != null && item.city != null) {
			TextView tvCityName = (TextView) row.findViewById(R.id.tvCityName);
			RadioButton rbSelectCity = (RadioButton) row
					.findViewById(R.id.rbSelectCity);
			Button btnDelete = (Button) row.findViewById(R.id.btnDelete);
			Button btnEdit = (Button) row.findViewById(R.id.btnEdit);
			TextView tvCorrectionValue = (TextView) row
					.findViewById(R.id.tvCorrectionValue);

			// Binding on every getView call makes the recycled row's radio button show this item's
			// selection.
			item.bindRadioButton(rbSelectCity);

			if (tvCityName != null) {
				tvCityName.setText(item.city.name);
			}

			// The auto entry shows no correction value because its correction row is hidden below.
			if (tvCorrectionValue != null && !item.city.isAuto) {
				String unit = context.getResources().getString(R.string.lbl_temperatureUnitFull);
				tvCorrectionValue.setText(String.valueOf(item.city.correction) + unit);
			}

			if (btnDelete != null) {
				if (item.city.isAuto) {
					btnDelete.setVisibility(View.GONE);
				} else {
					btnDelete.setVisibility(View.VISIBLE);
					// A new listener is attached on each bind so that its captured position
					// matches the row now shown.
					btnDelete.setOnClickListener(new DeleteCityListener(this,
							position));
				}
			}

			if (btnEdit != null) {
				if (item.city.isAuto) {
					btnEdit.setVisibility(View.GONE);
				} else {
					btnEdit.setVisibility(View.VISIBLE);
					btnEdit.setOnClickListener(new EditCityListener(this,
							position));
				}
			}

			LinearLayout llMain = (LinearLayout) row.findViewById(R.id.llMain);
			LinearLayout llCorrection = (LinearLayout) row
					.findViewById(R.id.llCorrection);
			View sep1 = row.findViewById(R.id.sep1);
			View sep2 = row.findViewById(R.id.sep2);

			if (item.city.isAuto) {
				// The auto entry gets 10 dp of vertical padding in place of the hidden correction
				// row and separators. Real cities reset the padding to zero because rows are
				// recycled.
				int height = (int) (MiscUtils.dpToPx(context, 10.0F));
				llMain.setPadding(0, height, 0, height);
				llCorrection.setVisibility(View.GONE);
				sep1.setVisibility(View.GONE);
				sep2.setVisibility(View.GONE);
			} else {
				llMain.setPadding(0, 0, 0, 0);
				llCorrection.setVisibility(View.VISIBLE);
				sep1.setVisibility(View.VISIBLE);
				sep2.setVisibility(View.VISIBLE);
			}
		}

		return row;
	}

}
