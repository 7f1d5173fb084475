/*
 * Configures the radar overlay with id 8 under the radde prefix and the radar_de preference keys:
 * page texts from resources, a 15-minute update grid, a two-minute retry delay, a legend and a
 * Mercator projection. The constructor then loads any saved frames. Unlike the id-2 and id-3
 * overlays, it sets no icon, centre, bounds or availability flag.
 */
package com.pelroria.meteoservislib.model;

import android.content.res.Resources;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public abstract class RadarDe extends RadarOverlay {
    public RadarDe(MeteoservisApplication app, boolean autoload) {
        super(app, "radde", "b",
                "radar_de_last_update",
                "radar_de_pnl_last_update",
                "radar_de_next_try", "autoupdate_radar_de",
                "radar_de_anim_count", autoload);
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 8;
    }

    @Override
    final void initialize() {
        Resources res = this.app.getResources();
        this.info = new PageDescriptor(res.getString(R.string.lbl_current_situation_radar_de_title),
                res.getString(R.string.lbl_current_situation_radar_de_descr),
                res.getString(R.string.lbl_current_situation_radar_de_copyright),
                8, false, false, false, this.visible);
        // Reference minute 12 with a 15-minute interval gives update slots at :12, :27, :42 and
        // :57 each hour, seven minutes later than the overlays anchored at minute 5.
        this.referenceTime = new LocalCalendar(2001, 1, 1, 0, 12, 0);
        this.interval = new ClockTime(0, 15, 0);
        this.retryMinutes = 2;
        this.hasLegend = true;
        this.projection = new MercatorProjection(47.050000, 4.210000,
                55.000000, 16.720000);
    }
}
