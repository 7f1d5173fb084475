/*
 * Schedules the one data-update alarm that starts UpdateService with the update action.
 * scheduleNextUpdate clears the stored time and cancels the pending alarm. It then finds the
 * earliest first-update or stored retry time among enabled situations, adds 0 to 59 random
 * seconds, stores the result under autoupd_alarm_millis and sets an RTC alarm. restoreAlarm sets
 * the alarm again from the stored value. Both build the same PendingIntent, so each new one
 * replaces the last.
 */
package com.pelroria.meteoservislib.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelroria.meteoservislib.LogLevel;
import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.common.LocalCalendar;
import com.pelroria.meteoservislib.common.PrefsHelper;
import com.pelroria.meteoservislib.model.Situation;
import com.pelroria.meteoservislib.service.UpdateService;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

public final class UpdateAlarmScheduler
{
	private MeteoservisApplication app;
	
	public UpdateAlarmScheduler(MeteoservisApplication application)
	{
		app = application;
	}
	
	/**
	 * Same intent, action and request code 0 every time, so cancel matches the existing alarm;
	 * FLAG_CANCEL_CURRENT drops an earlier PendingIntent before making the new one.
	 */
	private PendingIntent createPendingIntent()
	{
		final Intent alarmIntent = new Intent (app, UpdateService.class);
		alarmIntent.setAction( "com.pelroria.meteoservislib.action.UPDATE_DATA" );
		
		return PendingIntent.getService( 
				app,
				0,
				alarmIntent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	
	/**
	 * The stored time is zeroed first. If no enabled situation has a time, it stays 0 and
	 * restoreAlarm sets nothing.
	 */
	public final void scheduleNextUpdate()
	{
		// reset the stored alarm time
		PrefsHelper.putLong( 
				"autoupd_alarm_millis",
				0L,
				app );
		
		// cancel the pending alarm
		final PendingIntent alarmIntent = createPendingIntent();
		final AlarmManager alarmManager = (AlarmManager) app.getSystemService( Context.ALARM_SERVICE );
		alarmManager.cancel(alarmIntent);

		// look for the next firing time
		LocalCalendar nextUpdateTime = null;
		// First updates and stored retries both count, and the earliest wins; first updates at
		// 06:00 and 09:00 with a retry at 05:30 pick 05:30.
		if( app.pageSet != null )
		{
			for (Situation situation : app.pageSet)
			{
				if( situation.isEnabled() )
				{
					final LocalCalendar firstUpdate = situation.getFirstUpdate();
					final LocalCalendar nextTry = situation.getStoredNextTry();

					if( firstUpdate != null ) 
						if( ( nextUpdateTime == null ) || firstUpdate.before( nextUpdateTime ) )
							nextUpdateTime = new LocalCalendar(firstUpdate);
					
					if( nextTry != null )
						if( ( nextUpdateTime == null ) || nextTry.before( nextUpdateTime ) )
							nextUpdateTime = new LocalCalendar(nextTry);
				}
			}
		}
		
		// schedule the next firing
		if( nextUpdateTime != null )
		{
			// add a random delay of up to a minute
			final LocalCalendar localTime = new LocalCalendar( TimeZone.getDefault() );
			// This local-time copy is used only in the log line.
			localTime.setTimeInMillis( nextUpdateTime.getTimeInMillis() );
			
			Random rnd = new Random();
			// nextInt(60) gives 0 to 59. The log shows the base time plus the offset, e.g.
			// 05:30:00 + 17 second, while the alarm fires at 05:30:17.
			final int rndSec = rnd.nextInt(60);
			
			final String localTimeStr = localTime.formatDate() + " " + localTime.formatTime() + " + " + rndSec + " second";
			final String updTimeStr = nextUpdateTime.formatDate() + " " + nextUpdateTime.formatTime() + " + " + rndSec +  " second";
			String logMessage = "Alarm set to: " + localTimeStr + "\r\n";
			logMessage += "UTC: " + updTimeStr;
			
			nextUpdateTime.add( Calendar.SECOND, rndSec );
			
			// The stored value includes the offset, and restoreAlarm reuses it unchanged.
			PrefsHelper.putLong(
					"autoupd_alarm_millis",
					nextUpdateTime.getTimeInMillis(),
					app );
			
			// create the alarm
			final PendingIntent alarmIntent2 = createPendingIntent();
			final AlarmManager alarmManager2 = (AlarmManager) app.getSystemService( Context.ALARM_SERVICE );
			// RTC takes wall-clock milliseconds and does not wake a sleeping device; set makes a
			// one-time alarm.
			alarmManager2.set( AlarmManager.RTC, nextUpdateTime.getTimeInMillis(), alarmIntent2);
			app.writeLog( LogLevel.INFO, logMessage );
		}
	}
	
	
	public final void restoreAlarm()
	{
		// Zero, the default, means no alarm was scheduled.
		final long alarmTime = PrefsHelper.getLong2( 
				"autoupd_alarm_millis", 
				0L,
				app );
		
		if(alarmTime > 0)
		{
			// set the alarm
			final PendingIntent alarmIntent = createPendingIntent();
			final AlarmManager alarmManager = (AlarmManager) app.getSystemService( Context.ALARM_SERVICE );
			// A stored time already in the past is still set, and AlarmManager fires such an alarm
			// right away.
			alarmManager.set( AlarmManager.RTC, alarmTime, alarmIntent);
			
			// log the restored alarm
			final LocalCalendar localTime = new LocalCalendar( TimeZone.getDefault() );
			final LocalCalendar updTime = new LocalCalendar();
			localTime.setTimeInMillis( alarmTime );
			updTime.setTimeInMillis( alarmTime );
			
			final String localTimeStr = localTime.formatDate() + " " + localTime.formatTime();
			final String updTimeStr = updTime.formatDate() + " " + updTime.formatTime();
			String logMessage = "Alarm restored: " + localTimeStr + "\r\n";
			logMessage += "UTC: " + updTimeStr + "\r\n";
			app.writeLog( LogLevel.INFO, logMessage );
		}
	}

}
