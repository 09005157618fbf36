/*
 * One shared instance registers itself for the default proximity sensor and passes the first value
 * of every reading to the listener it holds. getInstance must run before start or stop, since both
 * use the static instance and throw NullPointerException otherwise. Each getInstance call swaps in
 * a new sensor manager and listener.
 */
package com.ms.unlock.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the proximity sensor and hands each reading's distance to the current
 * WaveDetectListener: 0 is something near (a hand), any other value is the hand gone.
 */
public class WaveListener implements SensorEventListener {

	public interface WaveDetectListener {
		void onWaveDetected(float value);
	}

	private static WaveListener instance;
	private SensorManager mSensorManager;
	private WaveDetectListener mWaveDetectListener;

	public static WaveListener getInstance(Context context, WaveDetectListener listener) {
		if (instance == null) {
			instance = new WaveListener();
		}
		instance.mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Swapping the listener on the live instance also redirects readings from a registration
		// that is already active.
		instance.mWaveDetectListener = listener;
		return instance;
	}

	public static void start() {
		Sensor proximity = instance.mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		instance.mSensorManager.registerListener(instance, proximity, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public static void stop() {
		instance.mSensorManager.unregisterListener(instance);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		mWaveDetectListener.onWaveDetected(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
