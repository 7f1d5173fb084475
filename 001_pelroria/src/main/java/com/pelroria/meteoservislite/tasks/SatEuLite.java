package com.pelroria.meteoservislite.tasks;

/**
 * Gets 12 from getFrameLimit; the autoload argument is ignored and true is always passed up.
 */
public final class SatEuLite extends com.pelroria.meteoservislib.model.SatEu
{
	/**
	 * Differs from the base class only in the fixed flag and the frame limit.
	 */
	public SatEuLite(com.pelroria.meteoservislib.MeteoservisApplication app, boolean autoload) {
		super(app, true);
	}

/*** Overrides / Implements */
	@Override
	public final int getFrameLimit() { return 12; }
}
