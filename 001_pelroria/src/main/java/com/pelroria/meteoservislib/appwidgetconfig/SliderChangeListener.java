package com.pelroria.meteoservislib.appwidgetconfig;

import android.widget.SeekBar;

// OnSeekBarChangeListener implementation
final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener
{
	private SeekBarConfigItem item;

	SliderChangeListener(SeekBarConfigItem item)
	{
		this.item = item;
	}

	/**
	 * Progress maps linearly onto the value range: minValue 5, step 5 and progress 3 give 20,
	 * shown as "20" followed by the unit.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// calculate value from progress
		item.value = item.minValue + (item.step * progress);
		// set the corresponding text label
		item.valueView.setText(Integer.toString(item.value) + item.unit);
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
