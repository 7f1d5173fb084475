/*
 * Stores the automatic-location checkbox state on the city list, saves it under auto_location and
 * asks the app to update its location service.
 */
package com.pelroria.meteoservislib.activity;

final class AutoLocationCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

        private CityList cityList;

        AutoLocationCheckListener(final CityList activity) {
            cityList = activity;
        }

    @Override public final void onCheckedChanged(final android.widget.CompoundButton buttonView,
                                                 final boolean isChecked) {
        // The Boolean flag is set first, because the save below reads it back through
        // booleanValue.
        cityList.locationFlag = isChecked;
        com.pelroria.meteoservislib.common.PrefsHelper.putBoolean("auto_location", cityList.locationFlag.booleanValue(), cityList);
        cityList.app.updateLocationService();
    }
}
