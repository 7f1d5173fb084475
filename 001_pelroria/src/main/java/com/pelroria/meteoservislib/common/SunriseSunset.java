/*
 * A mutable holder that SunCalculator fills with the day's sunrise and sunset. Either one is null
 * when that event was not found.
 */
package com.pelroria.meteoservislib.common;

public final class SunriseSunset {
	private LocalCalendar sunrise = null;
	private LocalCalendar sunset  = null;
	
	public final LocalCalendar getSunrise() {
		return sunrise;
	}
	public final void setSunrise(LocalCalendar sunrise) {
		this.sunrise = sunrise;
	}
	public final LocalCalendar getSunset() {
		return sunset;
	}
	public final void setSunset(LocalCalendar sunset) {
		this.sunset = sunset;
	}
}
