/*
 * Sets up the radar overlay with id 2, whose frames and preferences live under the radcz prefix
 * and the radar_cz keys passed to the superclass. initialize fills the page texts from string
 * resources and sets a 15-minute update grid, a short retry delay, a legend and an icon. It also
 * sets the values that place the image on the map: a Mercator projection, a centre, a pixel offset
 * and bounds. The constructor calls loadFrames only after the superclass constructor has returned.
 */
package com.pelroria.meteoservislib.model;

import android.content.res.Resources;
import android.graphics.Rect;

import com.google.android.gms.maps.model.LatLng;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public abstract class RadarCz extends RadarOverlay {
    public RadarCz(MeteoservisApplication app,
                   boolean autoload) {
        super(app, "radcz", "b",
                "radar_cz_last_update",
                "radar_cz_pnl_last_update",
                "radar_cz_next_try", "autoupdate_radar_cz",
                "radar_cz_anim_count", autoload);
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 2;
    }

    @Override
    final void initialize() {
        Resources res = this.app.getResources();
        this.info = new PageDescriptor(res.getString(R.string.lbl_current_situation_radar_cz_title),
                res.getString(R.string.lbl_current_situation_radar_cz_descr),
                res.getString(R.string.lbl_current_situation_radar_cz_copyright),
                2, false, false, false, this.visible);
        // Situation.getFirstUpdate reads only the hour and minute, so the date here is irrelevant;
        // with the 15-minute interval below, update slots fall at :05, :20, :35 and :50 each hour.
        this.referenceTime = new LocalCalendar(2001, 1, 1, 0, 5, 0);
        this.interval = new ClockTime(0, 15, 0);
        this.retryMinutes = 2;
        this.iconResId = R.drawable.bg_radarcz;
        this.hasLegend = true;
        new RadarCzB(this.app, getFrameLimit(), true);
        this.available = true;
        this.projection = new MercatorProjection(
                51.377165, 11.524658, 47.928683, 19.067759);
        this.center = new LatLng(49.6676186, 15.8008917);
        this.pixelOffset = 6;
        this.bounds = new Rect(0, 146, 26, 380);
    }
}
