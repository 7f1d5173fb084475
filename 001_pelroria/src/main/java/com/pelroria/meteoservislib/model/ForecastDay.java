package com.pelroria.meteoservislib.model;

import com.pelroria.meteoservislite.R;
import com.pelroria.meteoservislib.common.LocalCalendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Represents the weather forecast for a moment in time.
 * Provides convenient access to all parameter values and performs conversions
 * and calculations related to these weather parameters. Conversions to readable
 * strings are also provided by this class.
 */
public final class ForecastDay
{
	private LocalCalendar localTime; // local time
	private LocalCalendar utcTime; // UTC time
	private LocalCalendar sunrise; // sunrise time
	private LocalCalendar sunset; // sunset time
	private int icon; // weather condition icon
	private int iconAlt; // alternate weather condition icon
	private int celsius; // temperature, in Celsius
	private int temp850; // temperature at 850 hPa, in Celsius
	private int feelsLike; // temperature, perceived
	private int windKmh; // wind speed, in Kmh
	private int windMps; // wind speed, in m/s
	private String windCompass; // wind direction, in compass letters
	private double precipitation; // precipitation, in mm
	private int pressure; // pressure, in hPa
	private int cloudCover; // cloud cover, in percentage
	private boolean night;

	// lifecycle:
	/**
	 * Constructor for creating a forecast period object from a line of forecast data.
	 * Input line must be formatted as follows:
	 * <em>
	 * dd.mm, hh:mm, t, t850, wd ws, pr, nh, nl
	 * </em>
	 * <p>
	 * where ...<br>
	 *  <pre>
	 *	dd.mm = date (day and month)
	 *	hh:mm = time (hours and minutes)
	 *	t     = temperature (degrees Farenheit)
	 *	t850  = temperature at 850 hPa (degrees Celsius)
	 *	wd    = wind direction (compass, eg. EE, W, NNW, S, etc.)
	 *	ws    = wind speed (Kmh)
	 *	pr    = precipitation (mm)
	 *	nh    = pressure (hPa)
	 *  nl    = total cloud cover (percentage)
	 *  </pre>
	 * <p>
	 * Any leftover tokens on the line, if any at all, right of the nl token will be
	 * ignored.
	 *
	 * @param line contains a line of values with formatting as specified above.
	 * @param forecastYear specifies the year for which this forecast entry was parsed.
	 */
	public ForecastDay(String line, int forecastYear)
	{
		// Expects at least eight comma-separated fields; fewer fields or a non-numeric value
		// throws. The date may use '.' or '-' and puts the day first, e.g. "24.12".
		String[] mainFields = line.split(",");
		String[] dateFields = mainFields[0].replace('.', '-').split("-");
		String[] timeFields = mainFields[1].split(":");

		utcTime = new LocalCalendar(TimeZone.getTimeZone("UTC"));
		localTime = new LocalCalendar(TimeZone.getDefault());
		int month = Integer.parseInt(dateFields[1].trim());
		int day = Integer.parseInt(dateFields[0].trim());
		int hour = Integer.parseInt(timeFields[0].trim());
		int minute = Integer.parseInt(timeFields[1].trim());
		// Calendar months are zero-based. Both calendars get the same wall-clock fields, then the
		// local one is moved forward by its zone and DST offsets, so the parsed time is taken as
		// UTC. With a two-hour offset, 15:30 shows as 17:30.
		localTime.setDateTime(forecastYear, month - 1, day, hour, minute, 0, 0);
		utcTime.setDateTime(forecastYear, month - 1, day, hour, minute, 0, 0);

		// compensate for zone offset and dst adjustment
		localTime.add(Calendar.MILLISECOND, localTime.get(Calendar.ZONE_OFFSET));
		localTime.add(Calendar.MILLISECOND, localTime.get(Calendar.DST_OFFSET));

		// The input is Fahrenheit: 50 gives 10, and 33 gives 0.56, which rounds to 1.
		celsius = (int) Math.round((Integer.parseInt(mainFields[2].trim()) - 32.0) * 5.0 / 9.0); // tempCel
		temp850 = Integer.parseInt(mainFields[3].trim());

		// The wind field is "direction speed" split on single spaces. Only the direction is
		// localized, and a missing speed counts as 0 km/h.
		String compass = localizeCompass(mainFields[4].trim().split(" ")[0]);
		this.windCompass = compass;
		if (mainFields[4].trim().split(" ").length > 1)
		{
			this.windKmh = Integer.parseInt(mainFields[4].trim().split(" ")[1].trim()); // wind, in Kmh
		}
		else
		{
			this.windKmh = 0;
		}
		// 36 km/h gives 10 m/s; 20 km/h gives 5.56, rounded to 6.
		this.windMps = Math.round(windKmh / 3.6f); // use the Kmh value to compute m/s and round

		this.precipitation = Double.parseDouble(mainFields[5].trim()); // precipitation
		this.pressure = Integer.parseInt(mainFields[6].trim()); // pressure
		cloudCover = Integer.parseInt(mainFields[7].trim()); // cloud cover

		// Must come after the temperature, wind and cloud values it reads. The icon is not set
		// here and stays 0 until updateIconResources runs.
		feelsLike = computeFeelsLike(celsius, windKmh, cloudCover);
	}

	/**
	 * Constructor for creating an empty forecast day object.
	 *
	 * @param to_night is TRUE for night mode, FALSE otherwise.
	 */
	public ForecastDay(boolean to_night)
	{
		// Both times stay null here, so advanceOneYear throws until setTime has been called.
		icon = R.drawable.img_w0;
		iconAlt = R.drawable.img_w0;

		celsius = 0;
		temp850 = 0;
		feelsLike = 0;
		windKmh = 0;
		windMps = 0;
		windCompass = "";
		precipitation = 0;
		pressure = 0;
		cloudCover = 0;

		night = to_night;
		localTime = null;
		utcTime = null;
	}

	/**
	 * Updates the raw icon reference integers from the cloud cover, the precipitation
	 * and the night mode setting.
	 */
	public final void updateIconResources()
	{
		// First, set undefined "NONE" values
		int iconDefault = R.drawable.img_w0;
		// Cloud bands are: up to 12, up to 25, up to 50, under 88, and 88 or more. At 88 and above
		// there is no night icon. Any nonzero precipitation, even a trace, takes the wet branch,
		// where all cover up to 50 shares one icon. The setters for cloud cover, precipitation and
		// night mode don't refresh the icons, so call this again after using them.
		iconAlt = R.drawable.img_w0;

		if (precipitation == 0)
		{
			if (cloudCover <= 12)
			{
				iconDefault = this.night ? R.drawable.img_b1n : R.drawable.img_b1;
				iconAlt = this.night ? R.drawable.img_e1n : R.drawable.img_e1;
			}
			else if ((cloudCover > 12) && (cloudCover <= 25))
			{
				iconDefault = this.night ? R.drawable.img_b2n : R.drawable.img_b2;
				iconAlt = this.night ? R.drawable.img_e2n : R.drawable.img_e2;
			}
			else if ((cloudCover > 25) && (cloudCover <= 50))
			{
				iconDefault = this.night ? R.drawable.img_b3n : R.drawable.img_b3;
				iconAlt = this.night ? R.drawable.img_e3n : R.drawable.img_e3;
			}
			else if ((cloudCover > 50) && (cloudCover < 88))
			{
				iconDefault = this.night ? R.drawable.img_b4n : R.drawable.img_b4;
				iconAlt = this.night ? R.drawable.img_e4n : R.drawable.img_e4;
			}
			else if (cloudCover >= 88)
			{
				iconDefault = R.drawable.img_b5;
				iconAlt = R.drawable.img_e5;
			}
		}
		else
		{
			if (cloudCover <= 50)
			{
				if (ForecastCache.isSnow(this))
				{
					iconDefault = this.night ? R.drawable.img_b3s1n : R.drawable.img_b3s1;
					iconAlt = this.night ? R.drawable.img_e3s1n : R.drawable.img_e3s1;
				}
				else
				{
					iconDefault = this.night ? R.drawable.img_b3d1n : R.drawable.img_b3d1;
					iconAlt = this.night ? R.drawable.img_e3d1n : R.drawable.img_e3d1;
				}
			}
			else if ((cloudCover > 50) && (cloudCover < 88))
			{
				if (ForecastCache.isSnow(this))
				{
					iconDefault = this.night ? R.drawable.img_b4s1n : R.drawable.img_b4s1;
					iconAlt = this.night ? R.drawable.img_e4s1n : R.drawable.img_e4s1;
				}
				else
				{
					iconDefault = this.night ? R.drawable.img_b4d1n : R.drawable.img_b4d1;
					iconAlt = this.night ? R.drawable.img_e4d1n : R.drawable.img_e4d1;
				}
			}
			else if (cloudCover >= 88)
			{
				// Under heavy cover, precipitation is graded by amount: snow splits at 2 mm, rain
				// at 2 and 10 mm. So 5 mm of rain picks the d2 icons.
				final double precip = this.precipitation;

				if (ForecastCache.isSnow(this))
				{
					if (precip <= 2.0)
					{
						iconDefault = R.drawable.img_b5s1;
						iconAlt = R.drawable.img_e5s1;
					}
					else
					{
						iconDefault = R.drawable.img_b5s2;
						iconAlt = R.drawable.img_e5s2;
					}
				}
				else
				{
					if (precip <= 2.0)
					{
						iconDefault = R.drawable.img_b5d1;
						iconAlt = R.drawable.img_e5d1;
					}
					else if ((precip > 2.0) && (precip <= 10.0))
					{
						iconDefault = R.drawable.img_b5d2;
						iconAlt = R.drawable.img_e5d2;
					}
					else if (precip > 10.0)
					{
						iconDefault = R.drawable.img_b5d3;
						iconAlt = R.drawable.img_e5d3;
					}
				}
			}
		}

		icon = iconDefault;
	}

	/**
	 * Sets the UTC time and the local time from the given calendar.
	 * @param calUtc is a Calendar instance with UTC values
	 */
	public final void setTime(LocalCalendar calUtc)
	{
		// Set UTC time
		utcTime = new LocalCalendar(TimeZone.getTimeZone("UTC"));
		// Both calendars hold the same instant; only the zone used for their fields differs.
		utcTime.setTimeInMillis(calUtc.getTimeInMillis());

		// Set local time
		localTime = new LocalCalendar(TimeZone.getDefault());
		localTime.setTimeInMillis(calUtc.getTimeInMillis());
	}

	/**
	 * @return a raw icon resource integer to the icon of the weather condition.
	 */
	public final int getIcon()
	{
		return icon;
	}

	/**
	 * @return a raw icon resource integer to the alternate icon of the weather condition.
	 */
	public final int getIconAlt()
	{
		return iconAlt;
	}

	/**
	 * @return temperature, in Celsius. This is the actual ambient temperature.
	 * @see #getFeelsLike()
	 */
	public final int getCelsius()
	{
		return celsius;
	}

	/**
	 * @return temperature, in Celsius. This is the perceived temperature.
	 * @see #getCelsius()
	 */
	public final int getFeelsLike()
	{
		return feelsLike;
	}

	/**
	 * @return temperature at 850 hPa, in Celsius.
	 * @see #getCelsius()
	 */
	public final int getTemp850()
	{
		return temp850;
	}

	/**
	 * @return wind speed, in Kmh.
	 * @see #getWindSpeedMps()
	 */
	public final int getWindSpeedKmh()
	{
		return windKmh;
	}

	/**
	 * @return wind speed, in meters per second.
	 * @see #getWindSpeedKmh()
	 */
	public final int getWindSpeedMps()
	{
		return windMps;
	}

	/**
	 * @return wind direction, as a string containing a compass letter or combination of
	 * two compass letters.
	 */
	public final String getWindCompass()
	{
		return windCompass;
	}

	/**
	 * @return precipitation level, in mm.
	 */
	public final double getPrecipitation()
	{
		return precipitation;
	}

	/**
	 * @return cloud cover percentage.
	 */
	public final int getCloudCover()
	{
		return cloudCover;
	}

	/**
	 * @return pressure, in hPa.
	 */
	public final int getPressure()
	{
		return pressure;
	}

	/**
	 * @return the ForecastDay object's time in UTC.
	 */
	public final LocalCalendar getUtcTime()
	{
		return utcTime;
	}

	/**
	 * @return the ForecastDay object's time in local time.
	 */
	public final LocalCalendar getLocalTime()
	{
		return localTime;
	}

	/**
	 * @return sunrise time.
	 */
	public final LocalCalendar getSunriseLocal()
	{
		// Each call returns a fresh calendar in the default zone, or null when no sunrise was set.
		LocalCalendar returnValue = null;

		if (sunrise != null)
		{
			returnValue = new LocalCalendar(TimeZone.getDefault());
			returnValue.setTimeInMillis(sunrise.getTimeInMillis());
		}

		return returnValue;
	}

	/**
	 * @return sunset time.
	 */
	public final LocalCalendar getSunsetLocal()
	{
		LocalCalendar returnValue = null;

		if (sunset != null)
		{
			returnValue = new LocalCalendar(TimeZone.getDefault());
			returnValue.setTimeInMillis(sunset.getTimeInMillis());
		}

		return returnValue;
	}

	/**
	 * @param cloudCover is the cloud cover percentage.
	 */
	public final void setCloudCover(int cloudCover)
	{
		this.cloudCover = cloudCover;
	}

	/**
	 * @param sunrise is the sunrise time (for the day of the ForecastDay object)
	 */
	public final void setSunrise(LocalCalendar sunrise)
	{
		this.sunrise = sunrise;
	}

	/**
	 * @param sunset is the sunset time (for the day of the ForecastDay object)
	 */
	public final void setSunset(LocalCalendar sunset)
	{
		this.sunset = sunset;
	}

	/**
	 * @param celsius is the temperature in Celsius.
	 */
	public final void setCelsius(int celsius)
	{
		this.celsius = celsius;
	}

	/**
	 * @param by Adjusts actual temperature in Celsius by some delta value and
	 * recomputes the perceived temperature.
	 */
	public final void adjustTemperature(int by)
	{
		// Unlike setCelsius, this keeps feelsLike in step with the new temperature.
		celsius += by;
		feelsLike = computeFeelsLike(celsius, windKmh, cloudCover);
	}

	/**
	 * @param temp850 is the temperature at 850 hPa, in Celsius.
	 */
	public final void setTemp850(int temp850)
	{
		this.temp850 = temp850;
	}

	/**
	 * @param precipitation is the level of precipitation in mm.
	 */
	public final void setPrecipitation(double precipitation)
	{
		this.precipitation = precipitation;
	}

	/**
	 * Enables / disables night mode. Night mode changes the chosen weather condition icon.
	 * @param setForNightMode TRUE to enable night mode, FALSE to disable it.
	 */
	public final void setNight(boolean setForNightMode)
	{
		night = setForNightMode;
	}

	/**
	 * Convenience method for formatting the time.
	 * @return the forecast day and time.
	 */
	public final String formatTime()
	{
		return this.formatTimeOffset(false, 0);
	}

	/**
	 * Convenience method for formatting the time; always uses the long day format.
	 * @param forceTimeAndDate is ignored.
	 * @return the time, formatted for display.
	 * @see #formatTimeOffset(boolean, int)
	 */
	public final String formatTimeNow(boolean forceTimeAndDate)
	{
		return this.formatTimeOffset(true, 0);
	}

	/**
	 * Advances the time of the forecast event by 1 year.
	 */
	public final void advanceOneYear()
	{
		utcTime.add(Calendar.YEAR, 1);
		localTime.add(Calendar.YEAR, 1);
	}

	/**
	 * Calculates a string from the ForecastDay object's time.
	 * @param forceTimeAndDate TRUE for the long day format, FALSE for the short one.
	 * @param hourOffset total time offset to the iteration point in the future (or back in the past)
	 * @return a formatted day and time string (for example, "... 15:30")
	 */
	public final String formatTimeOffset(final boolean forceTimeAndDate, final int hourOffset)
	{
		final LocalCalendar cal = new LocalCalendar(localTime);

		if (hourOffset != 0)
		{
			// Adds whole hours, so the day rolls over as needed: 23:30 plus 2 gives 01:30 the next
			// day. Hours and minutes below are padded to two digits, e.g. 9:05 shows as "09:05".
			cal.add(Calendar.HOUR, hourOffset);
		}

		final String itemDay = forceTimeAndDate ? cal.formatDayAndDate() : cal.formatDayName();

		int itemHr = cal.get(Calendar.HOUR_OF_DAY);
		String hour = (itemHr < 10) ? ("0" + Integer.toString(itemHr)) : Integer.toString(itemHr);

		int itemMn = cal.get(Calendar.MINUTE);
		String minute = (itemMn < 10) ? ("0" + Integer.toString(itemMn)) : Integer.toString(itemMn);

		return String.format("%s %s:%s", itemDay, hour, minute);
	}

	/**
	 * Computes a perceived temperature value based on the current temperature, wind speed
	 * and cloud cover of ForecastDay object.
	 *
	 * @param celsius is the temperature, in Celsius.
	 * @param kmh is the wind speed, in Kmh.
	 * @param clouds is the cloud cover level, in percentage.
	 * @return perceived temperature
	 */
	private static int computeFeelsLike(int celsius, int kmh, int clouds)
	{
		// Up to 15 °C this is the wind-chill formula with the speed in km/h: 0 °C at 20 km/h gives
		// -5.24, which ceil raises to -5. Above 15 °C the wind term is not scaled and speeds under
		// 5 count as 5: 20 °C at 10 km/h under 30% cloud gives 21.05, returned as 22.
		final Boolean cloudless_or_nows = clouds <= 40;

		final double temp = celsius;
		final double wind = kmh;

		final Boolean is_celsius_over_15 = temp > 15;
		final double modifier = is_celsius_over_15 ? 0.5965 : 0.3965;
		final double wcs = is_celsius_over_15 && (wind < 5) ? 5 : wind;

		final double wcs_modifier = Math.pow(wcs, 0.16d);
		double value = ((modifier * temp) * (is_celsius_over_15 ? 1d : wcs_modifier)) + ((13.12d + (0.6215d * temp)) - (wcs_modifier * 11.37d));

		// the perceived value may exceed the actual temperature only when warm and cloudless
		if (!(is_celsius_over_15 && cloudless_or_nows) && (value > temp))
		{
			// With no wind and 15 °C or less, the formula yields 13.12 + 0.6215·T, which is above
			// the actual temperature, so this cap applies.
			value = temp;
		}

		return (int) Math.ceil(value);
	}

	/**
	 * Translates a compass string letter by letter into its localized form.
	 * @param compass is a 1, 2 or 3 letter compass string in English.
	 * @return the localized equivalent of the compass string received as a parameter.
	 */
	private String localizeCompass(final String compass)
	{
		// Two-letter strings are translated letter by letter. Empty strings and strings over three
		// letters are returned unchanged.
		String localizedCompass = compass; // default value

		try
		{
			if (compass.length() == 1)
			{
				localizedCompass = localizeCompassLetter(compass);
			}
			else if (compass.length() == 2)
			{
				localizedCompass = localizeCompassLetter(compass.substring(0, 1)) + localizeCompassLetter(compass.substring(1, 2));
			}
			else if (compass.length() == 3)
			{
				// only the first letter is kept
				localizedCompass = localizeCompassLetter(compass.substring(0, 1));
			}
		}
		catch (Exception e)
		{
			// we can ignore this error, the untranslated string is used.
		}

		return localizedCompass;
	}

	/**
	 * Returns the localized letter for a given English compass direction letter.
	 */
	private static String localizeCompassLetter(final String letter)
	{
		// Only N, S, E and W are mapped; for example, "NW" becomes "SZ".
		String returnValue = letter; // unknown letters are kept

		if (letter.contentEquals("N"))
		{
			returnValue = "S";
		}
		else if (letter.contentEquals("S"))
		{
			returnValue = "J";
		}
		else if (letter.contentEquals("E"))
		{
			returnValue = "V";
		}
		else if (letter.contentEquals("W"))
		{
			returnValue = "Z";
		}

		return returnValue;
	}
}
