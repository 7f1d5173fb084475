/*
 * Applies app.imageAlpha to the location view, and to the image view only when the situation has
 * an iconBitmap; it is posted before ShowWeatherTask or ShowEmptyTask, so the handler runs it
 * first.
 */
package com.pelroria.meteoservislib.widget;

final class UpdateImageAlphaTask implements Runnable
{
	private LoadSituationTask task;
	UpdateImageAlphaTask(LoadSituationTask task)
	{
			this.task = task;
	}

	@Override
	public final void run()
	{
		if (task.view.imageView != null && task.view.situation.iconBitmap != null)
			task.view.imageView.setAlpha(task.view.app.imageAlpha);
		if (task.view.locationView != null)
			task.view.locationView.setAlpha(task.view.app.imageAlpha);
	}
}
