/*
 * Runs on the thread started by loadData: while holding the view's lock it renders the first
 * available frame, stores the bitmap and frame time, then posts the alpha update and either the
 * weather or the empty display to the view's handler.
 */
package com.pelroria.meteoservislib.widget;

import com.pelroria.meteoservislib.model.OverlayFrame;

final class LoadSituationTask implements Runnable
{
	final SituationItemView view;
	LoadSituationTask(SituationItemView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		// situation is null after release or when pageSet had none, in which case nothing is
		// rendered or posted.
		if (view.lock != null && view.situation != null)
		{
			synchronized (view.lock)
			{
				OverlayFrame frame = view.situation.firstAvailableFrame(true);
				if (view.situation.renderFrame(frame))
				{
					view.radarBitmap = view.situation.frameBitmap;
					view.frameTime = frame.getLocalTime();
				}
				else
				{
					view.radarBitmap = null;
					view.frameTime = null;
				}
				view.postToUi(new UpdateImageAlphaTask(this));
				if (view.radarBitmap != null)
					view.postToUi(new ShowWeatherTask(this));
				else
					view.postToUi(new ShowEmptyTask(this));
			}
		}
	}
}
