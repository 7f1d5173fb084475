package com.pelroria.meteoservislite.tasks;

public final class ScheduleSettings extends com.pelroria.meteoservislib.model.ForecastCache
{
	public ScheduleSettings(com.pelroria.meteoservislib.MeteoservisApplication app) {
		super(app);
	}

/*** Overrides / Overloads/ Implements */
	@Override
	public final void initDefaults() {
		// default time: 6:35 am
		startTime = new com.pelroria.meteoservislib.common.LocalCalendar(2001,1,1,6,35,0);

		// Defaults: start at 6:35, run for 24 hours, interval 15.
		duration = new com.pelroria.meteoservislib.common.ClockTime(24,0,0);
		interval = 15;
	}
}
