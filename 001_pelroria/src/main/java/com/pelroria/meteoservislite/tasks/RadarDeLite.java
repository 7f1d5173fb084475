package com.pelroria.meteoservislite.tasks;

/**
 * Gets 0 from getFrameLimit; the autoload argument is ignored and false is always passed up.
 */
public final class RadarDeLite extends com.pelroria.meteoservislib.model.RadarDe
{
	/**
	 * Differs from the base class only in the fixed flag and the frame limit.
	 */
	public RadarDeLite(com.pelroria.meteoservislib.MeteoservisApplication app, boolean autoload) {
		super(app, false);
	}

/*** Overrides / Implements */
	@Override
	public final int getFrameLimit() { return 0; }
}
