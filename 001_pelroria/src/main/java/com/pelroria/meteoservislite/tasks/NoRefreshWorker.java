package com.pelroria.meteoservislite.tasks;

/**
 * Gets 0 from getFrameLimit; the temp argument is ignored and false is always passed up.
 */
public final class NoRefreshWorker extends com.pelroria.meteoservislib.model.LightEuOverlay {

	public NoRefreshWorker(com.pelroria.meteoservislib.MeteoservisApplication app, boolean temp) {
		super(app, false);
	}
	
/*** Overrides / Implements */
	@Override
	public final int getFrameLimit() { return 0; }
}
