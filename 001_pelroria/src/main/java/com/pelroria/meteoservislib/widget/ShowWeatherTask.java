/*
 * Runs on the handler's thread after a frame was rendered: refreshes the last-update text, the
 * progress overlay and the legend texts, swaps the radar bitmap into the image view, shows the
 * background, and shows the location overlay and the frame timestamp when they are present.
 */
package com.pelroria.meteoservislib.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.pelroria.meteoservislib.common.MiscUtils;

final class ShowWeatherTask implements Runnable
{
	private LoadSituationTask task;
	ShowWeatherTask(LoadSituationTask task)
	{
			this.task = task;
	}

	@Override
	public void run()
	{
		task.view.updateLastUpdate();
		if (task.view.situation != null)
		{
			// The synchronous variants are used because this task already runs on the handler's
			// thread.
			if (task.view.situation.isDownloading())
				task.view.showProgress(false);
			else
				task.view.hideProgress(false);
			task.view.titleView.setText(task.view.situation.getLegend().getTitle());
			task.view.descrView.setText(task.view.situation.getLegend().getDescription());
			task.view.copyrightView.setText(task.view.situation.getLegend().getCopyright());
		}
		if (task.view.imageView != null)
		{
			boolean hasBitmap = (Boolean)task.view.imageView.getTag();
			// When shouldRecycleBitmaps() is false and a bitmap is shown, the image is cleared and
			// the tag reset before the new bitmap goes in.
			if (!com.google.android.gms.PlayServices.shouldRecycleBitmaps() && hasBitmap)
			{
				BitmapDrawable bmpDrawable = (BitmapDrawable)task.view.imageView.getDrawable();
				bmpDrawable.getBitmap();
				task.view.imageView.setImageBitmap(null);
				task.view.imageView.setTag(Boolean.valueOf(false));
			}
			task.view.imageView.setImageBitmap(task.view.radarBitmap);
			// Marks the image view as holding a radar bitmap for the next ShowWeatherTask or
			// ShowEmptyTask.
			task.view.imageView.setTag(Boolean.valueOf(true));
		}
		if (task.view.backgroundView != null)
			task.view.backgroundView.setVisibility(View.VISIBLE);
		if (task.view.locationView != null)
		{
			if (task.view.situation.overlayBitmap != null)
			{
				task.view.locationView.setVisibility(View.VISIBLE);
				task.view.locationView.setImageBitmap(task.view.situation.overlayBitmap);
			}
			else
				task.view.locationView.setVisibility(View.INVISIBLE);
		}
		if (task.view.timestampView != null)
		{
			task.view.timestampView.setVisibility(View.VISIBLE);
			// frameTime comes from the rendered frame's local time.
			task.view.timestampView.setText(MiscUtils.formatDayLabel(task.view.context, task.view.frameTime));
		}
	}
}
