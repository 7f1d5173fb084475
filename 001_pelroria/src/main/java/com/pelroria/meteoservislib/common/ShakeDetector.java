/*
 * Holds the shake settings and the shared motion state. It registers ShakeSensorListener on the
 * default accelerometer between start and stop, and the listener reads and updates these
 * package-private fields.
 */
package com.pelroria.meteoservislib.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector {
	private SensorManager sensorManager = null;
	
	/**
	 * 0 means no shake is in progress. Otherwise it holds the uptime of the latest reading above
	 * the threshold.
	 */
	long                  motionStartTime = 0;
	double                thresholdSquared = 1.0;
	long                  quietTimeMillis = 0;
	ShakeCallback         listener = null;
	private final SensorEventListener sensorListener = new ShakeSensorListener(this);
	
	public ShakeDetector(Context context, double thresholdG, long quietTimeMillis, 
			                      ShakeCallback listener) {
		// The threshold is given in g and stored squared in (m/s²)², so it can be compared with
		// the squared magnitude without a square root. For example, 2 g gives 4 × 9.81² ≈ 384.7.
		this.thresholdSquared = thresholdG * thresholdG;
		this.thresholdSquared = this.thresholdSquared * SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH; 
		this.quietTimeMillis = quietTimeMillis;
		this.listener = listener;
		
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public final void start() {
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	public final void stop() {
		sensorManager.unregisterListener(sensorListener);
	}
}
