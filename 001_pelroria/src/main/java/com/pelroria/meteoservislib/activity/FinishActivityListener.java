/*
 * Dialog button handler that finishes the main activity passed to its constructor, whichever
 * button index it receives.
 */
package com.pelroria.meteoservislib.activity;

final class FinishActivityListener implements android.content.DialogInterface.OnClickListener {
    private MainActivity act;

    FinishActivityListener(final MainActivity a) {
        this.act = a;
    }

    @Override public final void onClick(final android.content.DialogInterface dialog, final int which) {
        this.act.finish();
    }
}
