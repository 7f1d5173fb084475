/*
 * Turns a choice in the list dialog that MainActivity fills from R.array.image_update_count into a
 * request for source 9 on the app's data store. List positions 0 to 4 give counts 1, 2, 4, 8 and
 * 32.
 */
package com.pelroria.meteoservislib.activity;

import android.content.DialogInterface;

import com.pelroria.meteoservislib.request.DataRequest;

final class SatCzUpdateCountListener implements DialogInterface.OnClickListener {

    private MainActivity activity;

    SatCzUpdateCountListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int ic = 0;
        switch (which) {
            case 0:
                ic = 1;
                break;
            case 1:
                ic = 2;
                break;
            case 2:
                ic = 4;
                break;
            case 3:
                ic = 8;
                break;
            case 4:
                ic = 32;
                break;
        }
        // Any other position leaves ic at 0 and nothing is posted; for example, position 0 posts
        // DataRequest(app, 9, 1).
        if (ic > 0) {
            activity.app.dataStore.post(new DataRequest(activity.app, 9, ic));
        }
    }

}
