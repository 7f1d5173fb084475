/*
 * Toggles the temperature graph between mode 0 (bars) and mode 1 (smooth lines) by flipping the
 * stored preference. It then redraws the temperature plot, which reads that preference back.
 */
package com.pelroria.meteoservislib.fragment;

import android.view.View;

import com.pelroria.meteoservislib.common.PrefsHelper;

final class TempModeClickListener implements View.OnClickListener {
	private GraphFragment	fragment;
	
	TempModeClickListener(GraphFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		int mode = Integer.parseInt(PrefsHelper.getString2("temp_graph_mode", "0", fragment.getActivity()));
		mode = mode == 0 ? 1 : 0;
		PrefsHelper.putString("temp_graph_mode", String.valueOf(mode), fragment.getActivity());
		fragment.drawTemperaturePlots();
	}
}
