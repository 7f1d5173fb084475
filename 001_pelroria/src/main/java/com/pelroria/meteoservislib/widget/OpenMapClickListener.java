package com.pelroria.meteoservislib.widget;

import android.content.Intent;
import android.view.View;

import com.pelroria.meteoservislib.activity.RadarOverlayOnMap;

/**
 * Registers this view as the application's openedItemView before opening the map screen.
 */
final class OpenMapClickListener implements View.OnClickListener
{
	private SituationItemView view;
	OpenMapClickListener(SituationItemView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(View v)
	{
		view.app.openedItemView = view;
		Intent mapIntent = new Intent(view.context, RadarOverlayOnMap.class);
		view.context.startActivity(mapIntent);
	}
}
