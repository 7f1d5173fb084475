/*
 * Dialog button listener that does nothing on click, and whose constructor ignores the activity
 * passed in.
 */
package com.pelroria.meteoservislib.activity;

import android.content.DialogInterface;

final class TempCsNoOpListener implements DialogInterface.OnClickListener {

    TempCsNoOpListener(MainActivity mainActivity) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

}
