package com.pelroria.meteoservislib.widget;

import android.content.Intent;
import android.view.View;

import com.pelroria.meteoservislib.activity.ImageAnimation;

/**
 * Registers this view as the application's openedItemView before opening the animation screen, so
 * that screen can find it.
 */
final class OpenImageClickListener implements View.OnClickListener
{
	private SituationItemView view;

	OpenImageClickListener(SituationItemView view)
	{
		this.view = view;
	}

	@Override
	public final void onClick(View v)
	{
		// Must be set before startActivity so the new activity sees this view.
		view.app.openedItemView = view;
		Intent imageIntent = new Intent(view.context, ImageAnimation.class);
		view.context.startActivity(imageIntent);
	}
}
