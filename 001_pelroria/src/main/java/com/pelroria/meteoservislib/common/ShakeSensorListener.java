/*
 * Turns accelerometer readings into shake start and end events for a ShakeDetector. The first
 * reading above the threshold fires onShakeStarted, and later strong readings only move the
 * timestamp forward. A weak reading that arrives more than quietTimeMillis after the last strong
 * one fires onShakeEnded and resets the state.
 */
package com.pelroria.meteoservislib.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

final class ShakeSensorListener implements SensorEventListener {
	private ShakeDetector detector = null;
	
	ShakeSensorListener(ShakeDetector detector) {
		this.detector = detector;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
    
		// The squared magnitude includes gravity, so a device at rest reads about 9.81² ≈ 96. With
		// a threshold under 1 g, the shake would never end.
		double acceleration = (double) (event.values[0] * event.values[0]) +
				              event.values[1] * event.values[1] +
				              event.values[2] * event.values[2];

		if (detector.thresholdSquared < acceleration) {
			long motionTime = SystemClock.uptimeMillis();
			
			try {
				if (detector.motionStartTime == 0) { 
					detector.motionStartTime = motionTime; 

					if (detector.listener != null) 
						detector.listener.onShakeStarted();
				} 
				else {
					detector.motionStartTime = motionTime; 
				} 
			} 
			catch (NullPointerException ex) {

			} 
		} 
		else {
			long motionTime = SystemClock.uptimeMillis();
			
 			// An end needs a weak reading to arrive. If no further sensor events come, the shake
 			// stays open.
 			if ((detector.motionStartTime > 0) && (
 					((motionTime - detector.motionStartTime) > detector.quietTimeMillis))) { 
				detector.motionStartTime = 0;

				if (detector.listener != null) 
					detector.listener.onShakeEnded();
			} 
		} 		
	}
}
