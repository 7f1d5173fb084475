/*
 * Configures the radar overlay with id 3 under the radsk prefix and the radar_sk preference keys.
 * initialize loads the page texts from resources, sets a 15-minute update grid anchored at minute
 * 5, a two-minute retry, an icon and a legend, and marks the overlay available. It also supplies
 * the Mercator projection, map centre, pixel offset and bounds rectangle that position the image.
 * Saved frames are loaded once the superclass constructor returns.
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

public abstract class RadarSk extends RadarOverlay {
    public RadarSk(MeteoservisApplication app, boolean autoload) {
        super(app, "radsk", "b",
                "radar_sk_last_update",
                "radar_sk_pnl_last_update",
                "radar_sk_next_try", "autoupdate_radar_sk",
                "radar_sk_anim_count", autoload);
        loadFrames();
    }

    @Override
    public final int getId() {
        // Must match the id passed into PageDescriptor in initialize.
        return 3;
    }

    @Override
    final void initialize() {
        Resources res = app.getResources();
        this.info = new PageDescriptor(res.getString(R.string.lbl_current_situation_radar_sk_title),
                res.getString(R.string.lbl_current_situation_radar_sk_descr),
                res.getString(R.string.lbl_current_situation_radar_sk_copyright),
                3, false, false, false, this.visible);
        this.referenceTime = new LocalCalendar(2001, 1, 1, 0, 5, 0);
        this.interval = new ClockTime(0, 15, 0);
        this.retryMinutes = 2;
        this.iconResId = R.drawable.bg_radarsk;
        this.hasLegend = true;
        this.available = true;
        // The projection takes two latitude/longitude corners; the centre set below lies between
        // them, with latitude 48.86 between 47.38 and 49.81 and longitude 19.67 between 16.23 and
        // 22.68.
        this.projection = new MercatorProjection(49.810432, 16.2323,
                47.381351, 22.6809);
        this.center = new LatLng(48.856045, 19.672241);
        this.pixelOffset = 6;
        this.bounds = new Rect(320, 303, 600, 340);
    }
}
