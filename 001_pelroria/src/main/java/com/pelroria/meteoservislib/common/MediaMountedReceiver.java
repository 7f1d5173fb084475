package com.pelroria.meteoservislib.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.pelroria.meteoservislib.MeteoservisApplication;
import com.pelroria.meteoservislib.service.RestoreAlarmService;

public class MediaMountedReceiver extends BroadcastReceiver {  
	
	@Override
	public void onReceive(Context context, Intent intent) { 
		MeteoservisApplication app = (MeteoservisApplication)context.getApplicationContext(); 
		
		// Broadcasts without an action are ignored.
		if (intent.getAction() == null)
			return;

		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) { 
			// the wait runs off the main thread; the broadcast stays open until it ends
			final PendingResult pending = goAsync();
			new Thread(new Runnable() { public void run() {
			// Wait (up to 20 tries) until the external storage reports it is mounted
			String externalStorageState = Environment.getExternalStorageState();
			// Polls once a second, so the service starts after about 20 seconds at most, even if
			// storage never reports mounted.
			int tryCount = 0;
		
			while (!(Environment.MEDIA_MOUNTED.equals(externalStorageState))) {
				if (tryCount >= 20) {
					break;
				}

				externalStorageState = Environment.getExternalStorageState();
        
				try { 
					Thread.sleep(1000L);
				} 
				catch (Exception e) { 
				} 

				tryCount++;
			} 

			// Runs whether or not the wait ended with storage mounted.
			context.startService(new Intent(context, RestoreAlarmService.class));

	        // Ask the widget to update itself
			app.notifyWidget("UPDATE_WIDGET");
			// Must stay the last call, because it closes the broadcast that goAsync kept open.
			pending.finish();
			} }).start();
		} 
	} 
}
