/*
 * Keeps the fragment's time line aligned with the temperature plot. Each time the plot reports a
 * new scale, this passes the forecast cache, the per-slot step width, the left inset and the total
 * width on to the time line.
 */
package com.pelroria.meteoservislib.fragment;

import com.pelroria.meteoservislib.model.ForecastCache;
import com.pelroria.meteoservislib.plot.PlotScaleListener;

final class PlotCursorListener implements PlotScaleListener {
	private GraphFragment fragment;
	
	PlotCursorListener(GraphFragment fragment) {
		this.fragment = fragment;
	}
	
	/* (non-Javadoc)
	 * @see com.pelroria.meteoservislib.plot.PlotScaleListener#onScaleChanged(float, float, float)
	 */
	@Override
	public void onScaleChanged(float inset, float width, float plotWidth) {
		// Without a time line the callback does nothing.
		if (fragment.timeLine != null) {
			fragment.timeLine.setForecast((ForecastCache) fragment.app.pageSet.getSituation(1));
			fragment.timeLine.setStepWidth(plotWidth);
			fragment.timeLine.setLeftMargin((int)inset);
			fragment.timeLine.setTimelineWidth((int)width);
		}
	}
}
