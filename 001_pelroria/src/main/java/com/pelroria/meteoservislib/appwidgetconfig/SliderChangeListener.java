package com.pelroria.meteoservislib.appwidgetconfig;

import android.widget.SeekBar;

// OnSeekBarChangeListener implementation
final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener
{
	private SeekBarConfigItem panel;

	SliderChangeListener(SeekBarConfigItem panel)
	{
		this.panel = panel;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// calculate value from progress
		panel.value = panel.minValue + (panel.step * progress);
		// set the corresponding text label
		panel.valueView.setText(Integer.toString(panel.value) + panel.unit);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
		// this is a required implementation, but it doesn't do anything.
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
		// this is a required implementation, but it doesn't do anything.
	}
}
