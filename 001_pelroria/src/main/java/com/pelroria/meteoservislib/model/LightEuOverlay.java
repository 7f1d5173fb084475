/*
 * Declares an abstract radar overlay for region "lighteu", variant "a", and hands RadarOverlay its
 * preference keys. initialize sets the page descriptor, a reference time, a 15-minute interval, a
 * 2-minute retry and the legend flag.
 */
package com.pelroria.meteoservislib.model;

import android.content.res.Resources;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.ClockTime;
import com.pelroria.meteoservislib.common.PageDescriptor;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislite.R;

public abstract class LightEuOverlay extends RadarOverlay {

	/**
	 * Frames are loaded only after super() returns, so the frame list on disk is read as soon as
	 * the overlay exists.
	 */
	public LightEuOverlay(MeteoservisApplication app, boolean visible) {
		super(app, "lighteu", "a", "light_eu_last_update",
				"light_eu_pnl_last_update", "light_eu_next_try",
                "autoupdate_light_eu", "light_eu_anim_count", visible);
		loadFrames();
	}

	@Override
	public final int getId() {
		return 7;
	}


	@Override
	final void initialize() {
		Resources r = app.getResources();
		info = new PageDescriptor(
				r.getString(R.string.lbl_current_situation_light_eu_title),
				r.getString(R.string.lbl_current_situation_light_eu_descr),
				r.getString(R.string.lbl_current_situation_light_eu_copyright),
				7, false, false, false, visible);
		
		// Reference time and interval are paired: the reference fixes the anchor minute (five
		// past) and the interval the step between frames.
		referenceTime = new LocalCalendar(2001, 1, 1, 0, 5, 0);
		interval = new ClockTime(0, 15, 0);
		retryMinutes = 2;
		hasLegend = true;
	}

}
