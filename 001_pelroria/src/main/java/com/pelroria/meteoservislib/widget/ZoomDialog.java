/*
 * Picks a zoom factor as a percentage on a scroll picker. The constructor turns the float factor
 * into a whole percent and a picker index and prepares the labels; onCreateDialog preselects that
 * index, and ZoomOkListener converts the chosen index back into a factor for listener.
 */
package com.pelroria.meteoservislib.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.pelroria.meteoservislite.R;
import com.pelroria.scrollpicker.ScrollPickerView;
import com.pelroria.scrollpicker.adapter.StringPickerAdapter;

public final class ZoomDialog extends DialogFragment
{
	ScrollPickerView zoomPicker;
	FloatListener listener;
	/**
	 * Whole percent; the cast drops any fraction, e.g. 1.257 becomes 125.
	 */
	int zoomValue;
	/**
	 * Percent shown at picker index 0.
	 */
	int zoomOffset;
	private int startIndex;
	private StringPickerAdapter zoomAdapter;

	public ZoomDialog()
	{
	}

	public ZoomDialog(Context context, FloatListener listener, float zoom, int position, int count)
	{
		this.listener = listener;
		zoomValue = (int)(zoom * 100);
		zoomOffset = 50;
		// E.g. zoom 1.25 gives zoomValue 125 and startIndex 75, the 125% entry.
		startIndex = zoomValue - zoomOffset;
		// Picker entries run from 50% to 200%
		String[] values = new String[151];
		int idx = 50;
		for (int i = 0; i < 151; i++)
			values[i] = Integer.toString(idx++) + "%";

		// Built here because only this constructor has the context; onCreateDialog reuses it.
		zoomAdapter = new StringPickerAdapter(context, values);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Recreated by the system, the dialog has lost what it was opened with, so it closes.
		if (listener == null)
		{
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_zoom, null);

		zoomPicker = (ScrollPickerView)dialogView.findViewById(R.id.spvZoom);
		zoomPicker.setAdapter(zoomAdapter);
		zoomPicker.setCurrentIndexSilently(startIndex);
		alertDialogBuilder
			.setView(dialogView)
			.setNegativeButton(R.string.lbl_cancel, new DismissClickListener(this))
			.setPositiveButton(R.string.lbl_ok, new ZoomOkListener(this))
			.setTitle(R.string.lbl_graph_height);

		// Cancelling closes the dialog without calling listener, since only ZoomOkListener reports
		// a value.
		setCancelable(true);

		return alertDialogBuilder.create();
	}
}
