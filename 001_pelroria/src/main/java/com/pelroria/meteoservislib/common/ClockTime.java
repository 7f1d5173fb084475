/*
 * Holds a clock time or duration as a single millisecond count, built from day, hour, minute and
 * second parts or from raw millis, and caches the hour of day derived from that count.
 */
package com.pelroria.meteoservislib.common;

public final class ClockTime {
	private long millis = 0;
	private int hour = 0;

	public ClockTime(int hour, int minute, int second) {
		this.millis = ClockTime.hoursToMillis(hour) + 
		              ClockTime.minutesToMillis(minute) + 
		              second * 1000L;
		this.updateHour();
	}

	public ClockTime(int day, int hour, int minute, int second) {
		// Multiplying by 24L keeps the day term in long arithmetic, so large day counts do not
		// overflow int.
		this.millis = day * 24L * 60L * 60L * 1000L + 
				ClockTime.hoursToMillis(hour) + 
		          	ClockTime.minutesToMillis(minute) + 
		          	second * 1000L;
      
		this.updateHour();
	}
	
	public ClockTime(long millis) {
		this.millis = millis;
		this.updateHour();
	}
	
	private static long hoursToMillis(int hour) {
		return (long) hour * 60L * 60L * 1000L;
	}
	
	private static long minutesToMillis(int minute) {
		return (long) minute * 60L * 1000L;
	}

	private void updateHour() {
		// The hour wraps at 24. For example, 1 day and 3 hours is 27 hours in total, and 27 % 24 =
		// 3. Negative millis give a negative hour, because Java's % keeps the sign of the
		// dividend.
		this.hour = (int) ((this.millis / 1000L / 60L / 60L) % 24L);
	}
	
	public final int getHour() {
		return this.hour;
	}
	
	public final long getMillis() {
		return this.millis;
	}
}
