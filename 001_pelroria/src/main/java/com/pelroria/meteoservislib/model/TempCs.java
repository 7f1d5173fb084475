package com.pelroria.meteoservislib.model;

import android.content.res.Resources;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public abstract class TempCs extends RadarOverlay {
    public TempCs(MeteoservisApplication app, boolean autoload) {
        super(app, "tempcs", "a",
                "temp_cs_last_update",
                "temp_cs_pnl_last_update",
                "temp_cs_next_try", "autoupdate_temp_cs",
                "temp_cs_anim_count", autoload);
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 6;
    }

    @Override
    final void initialize() {
        Resources res = app.getResources();
        info = new PageDescriptor(res.getString(R.string.lbl_current_situation_temp_cs_title),
                res.getString(R.string.lbl_current_situation_temp_cs_descr),
                res.getString(R.string.lbl_current_situation_temp_cs_copyright),
                6, false, false, false, this.visible);
        referenceTime = new LocalCalendar(2001, 1, 1, 0, 5, 0);
        interval = new ClockTime(0, 15, 0);
        // Once setNextTry has stored a time, shouldUpdate ignores the 15-minute grid and waits for
        // that stored time, two minutes ahead.
        retryMinutes = 2;
        hasLegend = true;
    }
}
