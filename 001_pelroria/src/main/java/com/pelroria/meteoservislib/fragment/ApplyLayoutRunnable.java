/*
 * Refreshes a graph fragment's layout and content in one pass; GraphFragment.refreshAsync posts it
 * through runOnUiThread. It reloads the wind-unit preference and screen size into the fragment. It
 * then scales each visible plot's height by the stored relative-height factor, using the base
 * heights measured in onCreateView. Finally it reloads the time line units and redraws through
 * updateContent.
 */
package com.pelroria.meteoservislib.fragment;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelroria.meteoservislib.common.PrefsHelper;

final class ApplyLayoutRunnable implements Runnable {
	private GraphFragment fragment;
	
	ApplyLayoutRunnable(GraphFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.windInMps = PrefsHelper.getBoolean2("wind_units_mps", false, fragment.app);
		Display display = ((WindowManager) fragment.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    fragment.screenWidth = display.getWidth();
    fragment.screenHeight = display.getHeight();
  	
		// Apply relative height and update graph sizes
    float graphRelHeight = PrefsHelper.getFloatPref("graph_rel_height", 1.0f, fragment.getActivity());
    ViewGroup.LayoutParams params;

    // A missing or hidden plot keeps its current parameters; heightOf also recorded 0 as the base
    // height for such plots.
    if (fragment.temperaturePlot != null && fragment.temperaturePlot.getVisibility() == View.VISIBLE) {
      params = fragment.temperaturePlot.getLayoutParams();
      // The base height is scaled, not the current height, so repeated refreshes do not compound.
      // Example: a base of 301 px with factor 0.75 gives 225.75, and the cast truncates that to
      // 225.
      params.height = (int) (fragment.temperaturePlotHeight * graphRelHeight);
      fragment.temperaturePlot.setLayoutParams(params);
    }

    if (fragment.precipitationPlot != null && fragment.precipitationPlot.getVisibility() == View.VISIBLE) {
      params = fragment.precipitationPlot.getLayoutParams();
      params.height = (int) (fragment.precipitationPlotHeight * graphRelHeight);
      fragment.precipitationPlot.setLayoutParams(params);
    }

    if (fragment.windPlot != null && fragment.windPlot.getVisibility() == View.VISIBLE) {
      params = fragment.windPlot.getLayoutParams();
      params.height = (int) (fragment.windPlotHeight * graphRelHeight);
      fragment.windPlot.setLayoutParams(params);
    }

    if (fragment.pressurePlot != null && fragment.pressurePlot.getVisibility() == View.VISIBLE) {
      params = fragment.pressurePlot.getLayoutParams();
      params.height = (int) (fragment.pressurePlotHeight * graphRelHeight);
      fragment.pressurePlot.setLayoutParams(params);
    }
    
    // This runs after the resizing, so the redraw uses the new plot heights.
    fragment.timeLine.reloadUnits();
    fragment.updateContent();
	}
}
