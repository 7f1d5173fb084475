/*
 * Spinner listener that applies a country choice to the city list. The first callback only marks
 * the spinner initialized, because the spinner sends one on setup. Later selections select the
 * country by position and refilter the cities. Any exception is shown in an alert titled Chyba
 * that carries the exception message and an OK button.
 */
package com.pelroria.meteoservislib.activity;

final class CountrySelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

    private CityList cityList;

    CountrySelectedListener(final CityList activity) {
        cityList = activity;
    }

    @Override public final void onItemSelected(android.widget.AdapterView<?> parent,
                                               android.view.View view, int position,
                                               long id) {
        // Without this guard, the setup callback would refilter the list before the user picks
        // anything.
        if (cityList.spinnerInitialized != true) {
            cityList.spinnerInitialized = true; // pri startu
        }
        else {
            try {
                cityList.app.countryList.selectCountry(position); // indexovano od nuly
                cityList.filterBySelectedCountry();
            }
            catch (Exception ex) {
                // rucni generovani dialogu
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(cityList).create();
                dialog.setTitle("Chyba");
                dialog.setMessage(ex.getMessage());
                dialog.setButton(android.app.Dialog.BUTTON_POSITIVE, "OK",
                        new DialogOkListener(this));
                dialog.show();
            }
        }
    }

    @Override public final void onNothingSelected(final android.widget.AdapterView<?> parent) { }
}
