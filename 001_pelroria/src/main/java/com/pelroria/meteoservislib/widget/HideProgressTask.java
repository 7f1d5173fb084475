/*
 * Posted by hideProgress(true) so the overlay is hidden on the handler's thread; does nothing once
 * release has cleared progressLayout.
 */
package com.pelroria.meteoservislib.widget;

import android.view.View;

final class HideProgressTask implements Runnable
{
	private SituationItemView view;
	HideProgressTask(SituationItemView view)
	{
		this.view = view;
	}

	@Override
	public final void run()
	{
		if (view.progressLayout != null)
			view.progressLayout.setVisibility(View.INVISIBLE);
	}
}
