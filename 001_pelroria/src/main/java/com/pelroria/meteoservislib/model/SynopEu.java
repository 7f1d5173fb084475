/*
 * Sets up the overlay with id 5 under the synopeu prefix and the synop_eu preference keys, with
 * resource texts, a two-minute retry and a legend, and loads saved frames after construction.
 */
package com.pelroria.meteoservislib.model;

import android.content.res.Resources;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public abstract class SynopEu extends RadarOverlay {
    public SynopEu(MeteoservisApplication app, boolean autoload) {
        super(app, "synopeu", "a",
                "synop_eu_last_update",
                "synop_eu_pnl_last_update",
                "synop_eu_next_try",
                "autoupdate_synop_eu",
                "synop_eu_anim_count",
                autoload);
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 5;
    }

    @Override
    final void initialize() {
        Resources res = app.getResources();
        info = new PageDescriptor(res.getString(R.string.lbl_current_situation_synop_eu_title),
                res.getString(R.string.lbl_current_situation_synop_eu_descr),
                res.getString(R.string.lbl_current_situation_synop_eu_copyright),
                5, false, false, false, this.visible);
        // A 01:00 reference with a three-hour interval gives slots at 01:00, 04:00, 07:00 and so
        // on; at 08:30 the next slot is 10:00, and shouldUpdate asks for data once the last update
        // is older than 07:00.
        referenceTime = new LocalCalendar(2001, 1, 1, 1, 0, 0);
        interval = new ClockTime(3, 0, 0);
        retryMinutes = 2;
        hasLegend = true;
    }
}
