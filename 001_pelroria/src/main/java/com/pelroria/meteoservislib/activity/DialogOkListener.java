/*
 * OK button handler for the country error dialog; its onClick is empty, so the click only closes
 * the dialog, as AlertDialog buttons do.
 */
package com.pelroria.meteoservislib.activity;

final class DialogOkListener implements android.content.DialogInterface.OnClickListener {

    DialogOkListener(final CountrySelectedListener listener) { }

    @Override public final void onClick(final android.content.DialogInterface dialog, final int which) {
    }
}
