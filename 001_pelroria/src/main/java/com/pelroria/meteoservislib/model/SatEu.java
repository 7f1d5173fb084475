package com.pelroria.meteoservislib.model;

import android.content.res.Resources;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public abstract class SatEu extends RadarOverlay {
    /**
     * Fixed preference keys tie stored state to this overlay; renaming them loses saved update
     * times and settings.
     */
    public SatEu(MeteoservisApplication app, boolean autoload) {
        super(app, "sateu", "b",
                "sat_last_update",
                "sat_pnl_last_update",
                "sat_next_try", "autoupdate_sat",
                "sat_anim_count", autoload);
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 4;
    }

    @Override
    final void initialize() {
        Resources res = this.app.getResources();
        this.info = new PageDescriptor(res.getString(R.string.lbl_current_situation_sat_title),
                res.getString(R.string.lbl_current_situation_sat_descr),
                res.getString(R.string.lbl_current_situation_sat_copyright),
                4, false, false, false, this.visible);
        // Only hour 0 and minute 5 count: slots fall at :05, :20, :35 and :50.
        this.referenceTime = new LocalCalendar(2001, 1, 1, 0, 5, 0);
        this.interval = new ClockTime(0, 15, 0);
        this.retryMinutes = 2;
        this.hasLegend = true;
    }
}
