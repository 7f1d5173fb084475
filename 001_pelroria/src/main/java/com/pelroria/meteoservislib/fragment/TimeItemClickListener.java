package com.pelroria.meteoservislib.fragment;

import android.view.View;

import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.model.ForecastDay;

import java.util.Calendar;

/**
 * Click listener that handles clicking on forecast icons.
 */
final class TimeItemClickListener implements View.OnClickListener {
	
	private GraphFragment fragment;
	
	/**
	 * Constructor.
	 * @param fragment Associated fragment.
	 */
	TimeItemClickListener(GraphFragment fragment) {
		this.fragment = fragment;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View v) {
		ForecastDay day = (ForecastDay) v.getTag();
		if (day == null) return;

		// Go back five hours from the forecast time
		LocalCalendar time = new LocalCalendar(day.getUtcTime());
		time.add(Calendar.HOUR_OF_DAY, -5);

		ForecastCache data = (ForecastCache) fragment.app.pageSet.getSituation(1);
		if (data == null) return;
		
		int position = data.indexAfter(time) - 1;
		// Times before the first slot are clamped to position 0.
		if (position < 0) position = 0;
		
		if (fragment.handler != null) fragment.handler.onTimeSelected(position);
	}
}
