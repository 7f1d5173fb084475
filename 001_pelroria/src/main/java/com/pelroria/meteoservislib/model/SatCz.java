/*
 * Sets up the overlay with id 9, stored under the satcz prefix and the sat_cz keys: resource
 * texts, a 15-minute update grid from minute 5, a two-minute retry, a legend and a Mercator
 * projection; saved frames are loaded after construction.
 */
package com.pelroria.meteoservislib.model;

import android.content.res.Resources;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public abstract class SatCz extends RadarOverlay {
    public SatCz(MeteoservisApplication app, boolean autoload) {
        super(app, "satcz", "a",
                "sat_cz_last_update",
                "sat_cz_pnl_last_update",
                "sat_cz_next_try", "autoupdate_sat_cz",
                "sat_cz_anim_count", autoload);
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 9;
    }

    @Override
    final void initialize() {
        Resources res = app.getResources();
        info = new PageDescriptor(res.getString(R.string.lbl_current_situation_sat_cz_title),
                res.getString(R.string.lbl_current_situation_sat_cz_descr),
                res.getString(R.string.lbl_current_situation_sat_cz_copyright),
                9, false, false, false, this.visible);
        // Only the hour and minute reach the schedule: at 10:37 the next slot is 10:50, and the
        // window start that shouldUpdate compares against is 10:35.
        referenceTime = new LocalCalendar(2001, 1, 1, 0, 5, 0);
        interval = new ClockTime(0, 15, 0);
        retryMinutes = 2;
        hasLegend = true;
        projection = new MercatorProjection(52.019538, 9.305420, 47.265203, 20.368652);
    }
}
