/*
 * A Gregorian calendar that defaults to UTC and formats times, dates and Czech day names in its
 * own zone. Interval arithmetic works on the millisecond instant.
 */
package com.pelroria.meteoservislib.common;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Calendar in UTC unless a zone is given; every text it formats is in its own zone.
 */
public final class LocalCalendar extends GregorianCalendar {
	/**
	 * Indexed by DAY_OF_WEEK minus 1, since Calendar numbers Sunday as 1: a Tuesday (3) gives
	 * index 2, "Úterý".
	 */
	private static final String[] DAY_NAMES = { "Neděle", "Pondělí", "Úterý", "Středa", "Čtvrtek", "Pátek", "Sobota" };
	private static final String[] SHORT_DAY_NAMES = { "Ne", "Po", "Út", "St", "Čt", "Pá", "So" };

	public LocalCalendar() {
		this(TimeZone.getTimeZone("UTC"));
	}

	public LocalCalendar(TimeZone zone) {
		super(zone);
	}

	public LocalCalendar(LocalCalendar other) {
		super(other.getTimeZone());
		setTimeInMillis(other.getTimeInMillis());
	}

	/**
	 * The month is zero-based as in Calendar, so 6 means July; the zone is UTC.
	 */
	public LocalCalendar(int year, int month, int day, int hour, int minute, int second) {
		this();
		setDateTime(year, month, day, hour, minute, second, 0);
	}

	public final void setDateTime(int year, int month, int day, int hour, int minute, int second, int millis) {
		// clear() runs first so no field set earlier, such as the millisecond, carries over.
		// Reading the time afterwards makes the calendar compute its instant and fields.
		clear();
		set(year, month, day, hour, minute, second);
		set(Calendar.MILLISECOND, millis);
		getTimeInMillis();
	}

	/**
	 * Shifts the instant by the interval's milliseconds, so the wall-clock hours move by the same
	 * amount only where no daylight-saving jump lies in between.
	 */
	public final void addInterval(ClockTime interval) {
		setTimeInMillis(getTimeInMillis() + interval.getMillis());
	}

	public final void subtractInterval(ClockTime interval) {
		setTimeInMillis(getTimeInMillis() - interval.getMillis());
	}

	/** "HH:mm", e.g. "07:05". */
	public final String formatTime() {
		return String.format("%02d:%02d", get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE));
	}

	/** "d.M.yyyy", e.g. "14.7.2020". */
	public final String formatDate() {
		return get(Calendar.DAY_OF_MONTH) + "." + (get(Calendar.MONTH) + 1) + "." + get(Calendar.YEAR);
	}

	public final String getDayName() {
		return DAY_NAMES[get(Calendar.DAY_OF_WEEK) - 1];
	}

	public final String formatDayName() {
		return SHORT_DAY_NAMES[get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** "d.M.", e.g. "14.7.". */
	public final String getDateText() {
		return get(Calendar.DAY_OF_MONTH) + "." + (get(Calendar.MONTH) + 1) + ".";
	}

	/** Short day name and date, e.g. "Út 14.7.". */
	public final String formatDayAndDate() {
		return formatDayName() + " " + getDateText();
	}

	public final boolean isToday() {
		LocalCalendar now = new LocalCalendar(getTimeZone());
		return now.get(Calendar.YEAR) == get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == get(Calendar.DAY_OF_YEAR);
	}
}
