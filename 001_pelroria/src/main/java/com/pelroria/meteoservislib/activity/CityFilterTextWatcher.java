/*
 * Text watcher that runs the city adapter's filter with the full current text on every change, so
 * each typed or deleted character refilters the list. The before and after callbacks do nothing.
 */
package com.pelroria.meteoservislib.activity;

/**
 * Obsluha zmeny editu, filtrovani se provadi na zaklade textu
 *
 */
final class CityFilterTextWatcher  implements android.text.TextWatcher {

    private CityList cityList;

    CityFilterTextWatcher(final CityList activity) {
        cityList = activity;
    }

    @Override public final void afterTextChanged(final android.text.Editable s) { }
    
    @Override public final void beforeTextChanged(final CharSequence s, final int start, final int count,
                                                                                final int after) { }

    @Override public final void onTextChanged(final CharSequence s, final int start, final int before,
                                                                                final int count) {
        // zmena textu hned prefiltruje seznam mest
        cityList.cityAdapter.getCityFilter().filter(s);
    }
}
