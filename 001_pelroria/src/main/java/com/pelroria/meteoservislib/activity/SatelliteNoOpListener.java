/*
 * Dialog button handler whose click is empty; the activity passed in is not used.
 */
package com.pelroria.meteoservislib.activity;

final class SatelliteNoOpListener implements android.content.DialogInterface.OnClickListener {
    SatelliteNoOpListener(final MainActivity act) {
    }

    @Override public final void onClick(android.content.DialogInterface dialog, int which) { }
}
