/*
 * Starts RestoreAlarmService whenever any broadcast reaches this receiver. The intent and its
 * action are never inspected, so every broadcast that is delivered triggers the same service
 * start.
 */
package com.pelroria.meteoservislib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelroria.meteoservislib.service.RestoreAlarmService;

public class BootCompletedReceiver extends BroadcastReceiver {  

	@Override
	public void onReceive(Context context, Intent intent) { 
        context.getApplicationContext(); 
        context.startService(new Intent(context, RestoreAlarmService.class));
	} 
}
