/*
 * Dialog button listener that does nothing on click, and whose constructor ignores the activity
 * passed in.
 */
package com.pelroria.meteoservislib.activity;

import android.content.DialogInterface;

final class DownloadNoOpListener implements DialogInterface.OnClickListener {

    DownloadNoOpListener(MainActivity mainActivity) {

    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }

}
