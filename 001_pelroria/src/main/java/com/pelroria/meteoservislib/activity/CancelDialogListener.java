/*
 * Dialog button handler that cancels its dialog; the activity argument is not kept.
 */
package com.pelroria.meteoservislib.activity;

/**
 * Zavre dialog.
 *
 */
final class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
    CancelDialogListener(final MainActivity act) { }

    @Override public final void onClick(final android.content.DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
