/*
 * Computes a day's sunrise and sunset for a latitude and longitude. It steps through 24 hourly
 * intervals and looks for sign changes of the sun's altitude against a fixed horizon. Right
 * ascension and declination are computed for the start of this day and of the next day, then
 * interpolated linearly for each hour. An hour whose end altitudes differ in sign is refined with
 * a quadratic. All working values sit in static arrays shared between calls, so the whole
 * computation runs under a class-wide lock.
 */
package com.pelroria.meteoservislib.common;

import java.util.Calendar;

public final class SunCalculator {
	/**
	 * PI2 is a full turn in radians, and RAD converts degrees to radians.
	 */
	final static private double    PI2         = 6.283185307179586D;
	final static private double    RAD         = 0.017453292519943295;
	
	/**
	 * Guards every static array below. computeSunPosition writes sunCoords without locking, so it
	 * must be called only inside the synchronized block.
	 */
	private static Object lock = new Object();
	
	/**
	 * The hour and minute of the latest rise or set that was found. Old values remain between
	 * calls, but they are read only when the matching flag is set.
	 */
	private static int[] riseTime = {0, 0};
	private static int[] setTime = {0, 0};
	private static double[] sunCoords = {0.0, 0.0};
	private static double[] raSamples = {0.0, 0.0, 0.0};
	private static double[] decSamples = {0.0, 0.0, 0.0};
	private static double[] altitudeSamples = {0.0, 0.0, 0.0};
	private static boolean riseFound = false;
	private static boolean setFound = false;
	
	/**
	 * Returns 0 for exactly zero. An altitude of exactly 0 then differs in sign from both
	 * neighbours and starts a search, but the strict tests further down record neither a rise nor
	 * a set.
	 */
	private static int sign(double x) {
		int sgn;

		if (x > 0) {
			sgn = 1;
		} 
		else if (x < 0) {
			sgn = -1;
		} 
		else {
			sgn = 0;
		}

		return sgn;
	}
	
	// Stores the sun's right ascension in sunCoords[0] and its declination in sunCoords[1]
	private static void computeSunPosition(double time, double centuries) {	
		// Only the fractional part of the daily rate is kept before scaling to radians, so the
		// angle stays within 0 to 2π for any day count.
		double dlMean   = 0.779072D + 0.00273790931D * time;
		dlMean = (dlMean - java.lang.Math.floor(dlMean)) * 2.0D * Math.PI;
    
		double anomaly   = 0.993126D + 0.0027377785D * time;
		anomaly = (anomaly - java.lang.Math.floor(anomaly)) * 2.0D * Math.PI;
    
		double v = 0.39785D * Math.sin(dlMean) - 0.01D * Math.sin(dlMean - anomaly) + 
		           0.00333D * Math.sin(dlMean + anomaly) - 0.00021D * centuries * Math.sin(dlMean);
		double u = 1.0D - 0.03349D * Math.cos(anomaly) - 0.00014D * Math.cos(2.0D * dlMean) +
		           0.00008D * Math.cos(dlMean);
		double w = (-0.0001D - 0.04129D * Math.sin(2.0D * dlMean) + 0.03211D * Math.sin(anomaly) +
		            0.00104D * Math.sin(2.0D * dlMean - anomaly) - 0.00035D * Math.sin(2.0D * dlMean + anomaly) -
		            Math.sin(anomaly) * (0.00008D * centuries)) / java.lang.Math.sqrt(u - v * v);

		sunCoords[0] = dlMean + java.lang.Math.atan(w / Math.sqrt(1 - w * w));
		double s = v / java.lang.Math.sqrt(u);
		sunCoords[1] = java.lang.Math.atan(s / Math.sqrt(1 - s * s));
	}
	
	public static boolean computeSunriseSunset(double latitude, double longitude, LocalCalendar date, SunriseSunset sunriseSunset) {
		synchronized (lock) {
			// Calendar months are 0-based, so adding 1 gives 1 to 12.
			int    month       = date.get(Calendar.MONTH) + 1;
			int    day         = date.get(Calendar.DAY_OF_MONTH);
			int    year        = date.get(Calendar.YEAR);
			int    gregorian   = 1;
			double century     = 0;
			double leap        = 0;
			double timeFromGmt = 0;
			double daysSince   = 0;
			double centuries   = 0;
			double gst         = 0;
			double tstar       = 0;
			double days        = 0;
			double hour        = 0;
			double hours       = 0;
			double minutes     = 0;
			
            // Years before 1583 skip the Gregorian leap correction.
            if (year < 1583)
            	gregorian = 0;
            // January and February count as months 13 and 14 of the previous year, as the Julian
            // day formula needs, so that a leap day falls at the end of the counted year.
            if (month == 1 || month == 2) {
            	year  -= 1;
            	month += 12;
            }

            century = java.lang.Math.floor(year / 100.0);
            if (gregorian != 0)
            	leap = java.lang.Math.floor(century / 4.0) + (2.0 - century);

            year += 4716;
            // Day count of the date at 0h, taken relative to the 2451545.0 offset. daysSince
            // drives both the sidereal time and the sun position.
            daysSince = leap + (java.lang.Math.floor(30.6001 * (month + 1)) + java.lang.Math.floor(365.25 * year) + day) - 1524.5 - 2451545.0D;
            // This value feeds only the small correction terms in computeSunPosition.
            centuries = (daysSince / 36525.0) + 1.0D; 
            gst  = 24110.5 + 8640184.813 * daysSince / 36525.0 + timeFromGmt;
            // Longitude shifts the sidereal time at 86400 s per 360 degrees. For example,
            // longitude 15 adds 3600 s. Dividing by 86400 and dropping the whole part then leaves
            // a fraction of a day.
            gst  += longitude / 360 * 86400;
            gst  /= 86400;
            gst  -= java.lang.Math.floor(gst);
            // That fraction of a day is turned into degrees and then radians for the hour-angle
            // formulas.
            tstar = RAD * (gst * 360);
            days = daysSince + timeFromGmt;
            computeSunPosition(days, centuries);
            double sunRA1  = sunCoords[0];
            double sunDec1 = sunCoords[1];

            computeSunPosition(days + 1.0, centuries);
    
            double sunRA2  = sunCoords[0];
            double sunDec2 = sunCoords[1];
            // Adds a full turn when right ascension wraps past 2π between the two days. Without
            // it, the hourly interpolation would sweep backwards across the whole circle.
            if (sunRA2 < sunRA1) sunRA2 += PI2;

            riseFound = setFound = false;
    
            // position at the start of the day
            raSamples[0] = sunRA1;
            decSamples[0] = sunDec1;

            for (int i = 0; i < 24; ++i) {
                // interpolate the sun position at the end of this hour
                raSamples[2]  = sunRA1  + (sunRA2  - sunRA1)  * (i + 1) / 24.0D;
                decSamples[2] = sunDec1 + (sunDec2 - sunDec1) * (i + 1) / 24.0D;

                // get hour angles at start and middle and end of this hour (sidereal hour step)
                double hourHA[] = new double[3];
                
                // The hour angle is the sidereal angle minus the right ascension. It advances by
                // one sidereal hour step per loop pass, and index 2 adds one further step for the
                // end of the hour.
                hourHA[0] = tstar - raSamples[0] + i * 0.26251616834300473;
                hourHA[2] = tstar - raSamples[2] + i * 0.26251616834300473 + 0.26251616834300473;
                hourHA[1] = (hourHA[2] + hourHA[0]) / 2.0D;
                decSamples[1] = (decSamples[2] + decSamples[0]) / 2.0D;	

                // calculate sun altitude relative to a zenith of about 90.83 degrees
                double sinLatitude = Math.sin(latitude * RAD);
                double cosLatitude = Math.cos(latitude * RAD);
                double cosHZ = java.lang.Math.cos(1.5853349194640094);
                // Only the first hour computes the start altitude. Later hours reuse the end
                // altitude copied into slot 0 at the bottom of the loop.
                if (i <= 0) 
                	altitudeSamples[0] = Math.sin(decSamples[0]) * sinLatitude + Math.cos(decSamples[0]) * cosLatitude * Math.cos(hourHA[0]) - cosHZ;
                      altitudeSamples[2]  = Math.sin(decSamples[2]) * sinLatitude + Math.cos(decSamples[2]) * cosLatitude * Math.cos(hourHA[2]) - cosHZ;

                // look for an hour with a crossing zero
                if (sign(altitudeSamples[0]) == sign(altitudeSamples[2])) {
                	;
                }
                else {
                	  // The midpoint altitude is computed only for an hour with a sign change,
                	  // because only the quadratic needs it.
                	  altitudeSamples[1] = Math.sin(decSamples[1]) * sinLatitude + Math.cos(decSamples[1]) * cosLatitude * Math.cos(hourHA[1]) - cosHZ;

                	  // fit a quadratic through the three altitudes; a rise or a set lies at its root
                	  double a = 2.0 * altitudeSamples[0] - 4.0 * altitudeSamples[1] + 2.0 * altitudeSamples[2];
                	  double b = -3.0 * altitudeSamples[0] + 4.0 * altitudeSamples[1] - altitudeSamples[2];
                	  double dis = b * b - 4 * a * altitudeSamples[0];
                  
                      // A negative discriminant means no real root, so this hour records nothing.
                      if (dis < 0) {
                    	  ;
                      }
                      else {
                    	  // crossing found => quadratic
                    	  dis = Math.sqrt(dis);
                    	  double x = (-b + dis) / (2 * a);

                      	  // If the first root lies outside 0 to 1, the other root is taken.
                      	  if ((x > 1.0D) || (x < 0)) 
                      		  x = (-b - dis) / (a * 2);
                      
                      	  // thats the solution for this hour so
                      	  hour  = i + x + 
                              	  (1.0D / 120.0D);
                      	  // The 1/120 hour added above is half a minute, so flooring rounds the
                      	  // minute to the nearest value. For example, i = 6 and x = 0.349 give
                      	  // 6.357, which is hours 6 and minutes floor(21.4) = 21.
                      	  hours = Math.floor(hour);
                      	  minutes = Math.floor((hour - hours) * 60);

                      	  double hfinal = hourHA[0] + x * (hourHA[2] - hourHA[0]);
                      	  java.lang.Math.atan2(-java.lang.Math.cos(decSamples[1]) * java.lang.Math.sin(hfinal),
                                                        		cosLatitude * java.lang.Math.sin(decSamples[1]) -
                                                        		java.lang.Math.cos(hfinal) * (sinLatitude * java.lang.Math.cos(decSamples[1])));
                    
                      	  // A rise is an altitude going from below to above the horizon within the
                      	  // hour, and a set is the reverse. A later crossing of the same kind
                      	  // overwrites an earlier one.
                      	  if ((altitudeSamples[0] < 0) && (altitudeSamples[2] > 0)) {
                      		  riseTime[0] = (int) hours;
                      		  riseTime[1] = (int) minutes;
                      		  riseFound = true;
                      	  }
                      	  if ((altitudeSamples[0] > 0) && (altitudeSamples[2] < 0)) {
                      		  setTime[0] = (int) hours;
                      		  setTime[1] = (int) minutes;
                      		  setFound = true;
                      	  }
                      }
                }
                altitudeSamples[2] = altitudeSamples[2];
                // The end values move into the start slots, ready for the next hour.
                raSamples[0]       = raSamples[2];
                decSamples[0]      = decSamples[2];
                altitudeSamples[0] = altitudeSamples[2];
            }
            
            // Both times are built on the input date's year, month and day. An event with no
            // crossing that day, such as during polar day or polar night, is stored as null.
            sunriseSunset.setSunrise(riseFound ? new LocalCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), riseTime[0], riseTime[1], 0) : null);
            sunriseSunset.setSunset(setFound ? new LocalCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), setTime[0], setTime[1], 0) : null);
            
            // True only when both a rise and a set were found for this day.
            return riseFound && setFound;
		}
	}
}
