/*
 * Runnable that writes the selected city's name into the activity's info text, with "- " in front,
 * and into the action bar subtitle when an action bar exists.
 */
package com.pelroria.meteoservislib.activity;

import com.pelroria.meteoservislib.location.City;

final class SubtitleUpdater implements Runnable {

    private MainActivity activity;

    SubtitleUpdater(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {

        City locCity = activity.app.cityManager.getSelectedCity();
        // Both texts stay empty when no city is selected, which clears any name shown before.
        String actionBarText = "";
        String subTitle = "";
        if (locCity != null) {
            subTitle = "- " + locCity.name;
            actionBarText = locCity.name;
        }
        activity.infoText.setText(subTitle);

        if (activity.actionBar != null) {
            activity.actionBar.setSubtitle(actionBarText);
        }

    }

}
