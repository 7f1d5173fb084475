package com.pelroria.meteoservislite.tasks;

/**
 * Only initDefaults differs from ForecastCache.
 */
public final class ForecastCacheLite extends com.pelroria.meteoservislib.model.ForecastCache
{
	public ForecastCacheLite(com.pelroria.meteoservislib.MeteoservisApplication app) {
		super(app);
	}

/*** Overrides / Overloads/ Implements */
	@Override
	public final void initDefaults() {
		// default time: 6:35 am
		referenceTime = new com.pelroria.meteoservislib.common.LocalCalendar(2001,1,1,6,35,0);

		// Defaults: start at 6:35, every 24 hours, retry after 15 minutes.
		interval = new com.pelroria.meteoservislib.common.ClockTime(24,0,0);
		retryMinutes = 15;
	}
}
