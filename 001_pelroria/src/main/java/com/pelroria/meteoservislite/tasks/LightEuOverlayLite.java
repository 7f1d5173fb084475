package com.pelroria.meteoservislite.tasks;

/**
 * Gets 0 from getFrameLimit; the visible argument is ignored and false is always passed up.
 */
public final class LightEuOverlayLite extends com.pelroria.meteoservislib.model.LightEuOverlay {

	/**
	 * Differs from the base class only in the fixed flag and the frame limit.
	 */
	public LightEuOverlayLite(com.pelroria.meteoservislib.MeteoservisApplication app, boolean visible) {
		super(app, false);
	}
	
/*** Overrides / Implements */
	@Override
	public final int getFrameLimit() { return 0; }
}
