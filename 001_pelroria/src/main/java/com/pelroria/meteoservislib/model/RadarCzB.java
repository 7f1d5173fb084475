/*
 * A second overlay with id 102 on the same radcz prefix but with its own radar_cz_b preference
 * keys, so its update times and stored frame count are tracked apart from the id-2 overlay. It has
 * no page texts and passes an empty auto-update key, which makes Situation.isEnabled return false
 * and saveEnabled store nothing for it.
 */
package com.pelroria.meteoservislib.model;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;

public final class RadarCzB extends RadarOverlay {
    private int animCount;

    public RadarCzB(MeteoservisApplication app,
                    int animCount, boolean autoload) {
        super(app, "radcz", "b",
                "radar_cz_b_last_update",
                "radar_cz_b_pnl_last_update",
                "radar_cz_b_next_try", "", "radar_cz_b_anim_count",
                autoload);
        this.animCount = animCount;
        // The stored frame count falls back to 4 and is capped at animCount before loadFrames
        // runs, e.g. a saved 6 with animCount 4 becomes 4.
        this.storedCount = PrefsHelper.getInt2(this.countKey, 4, this.app);
        if (this.storedCount > this.animCount) {
            this.storedCount = this.animCount;
        }
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 102;
    }

    @Override
    public final int getFrameLimit() {
        return this.animCount;
    }

    @Override
    final void initialize() {
        this.info = new PageDescriptor("", "", "", 102, false, false, false, this.visible);
        this.referenceTime = new LocalCalendar(2001, 1, 1, 0, 5, 0);
        this.interval = new ClockTime(0, 15, 0);
        this.retryMinutes = 2;
        this.hasLegend = true;
    }
}
