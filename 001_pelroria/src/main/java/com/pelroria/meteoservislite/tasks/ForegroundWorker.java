package com.pelroria.meteoservislite.tasks;

/**
 * Gets 12 from getFrameLimit; the temp argument is ignored and true is always passed up.
 */
public final class ForegroundWorker extends com.pelroria.meteoservislib.model.SatCz
{
	public ForegroundWorker(com.pelroria.meteoservislib.MeteoservisApplication app, boolean temp) {
		super(app, true);
	}

/*** Overrides / Implements */
	@Override
	public final int getFrameLimit() { return 12; }
}
