/*
 * Runs on the handler's thread when no frame could be rendered: hides the background, location
 * overlay and timestamp, and puts the img_radar placeholder in the image view.
 */
package com.pelroria.meteoservislib.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.pelroria.meteoservislite.R;

final class ShowEmptyTask implements Runnable
{
	private LoadSituationTask task;
	ShowEmptyTask(LoadSituationTask task)
	{
			this.task = task;
	}

	@Override
	public final void run()
	{
		if (task.view.imageView != null)
		{
			task.view.backgroundView.setVisibility(View.INVISIBLE);
			task.view.locationView.setVisibility(View.INVISIBLE);
			// The tag records whether imageView holds a radar bitmap; the SituationItemView
			// constructor sets it before loading, so the cast finds a Boolean.
			boolean hasBitmap = (Boolean)task.view.imageView.getTag();
			if (!com.google.android.gms.PlayServices.shouldRecycleBitmaps() && hasBitmap)
			{
				BitmapDrawable bmpDrawable = (BitmapDrawable)task.view.imageView.getDrawable();
				bmpDrawable.getBitmap();
				task.view.imageView.setImageBitmap(null);
				task.view.imageView.setTag(Boolean.valueOf(false));
			}
			task.view.imageView.setImageDrawable(task.view.getResources().getDrawable(R.drawable.img_radar));
			task.view.imageView.setTag(Boolean.valueOf(false));
		}
		if (task.view.timestampView != null)
			task.view.timestampView.setVisibility(View.INVISIBLE);
	}
}
