package com.alderia.ezscreenshot;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer between start and pause and reports a strong shake to the left or
 * to the right, at most one a second.
 */
public class ShakeShuffle implements SensorEventListener {
	public interface ShakeShuffleListener {
		void onShakeLeft();

		void onShakeRight();
	}

	/** Sideways acceleration, in m/s², that counts as a shake: one and a half g. */
	static final float THRESHOLD = SensorManager.GRAVITY_EARTH * 1.5f;
	static final long QUIET_MS = 1000;

	SensorManager mSensorManager;
	ShakeShuffleListener mListener;
	long mLastShake = -QUIET_MS;

	public ShakeShuffle(Context c) {
		mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setShakeShuffleListener(ShakeShuffleListener l) {
		mListener = l;
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		long now = SystemClock.uptimeMillis();
		if (mListener == null || Math.abs(x) < THRESHOLD || now - mLastShake < QUIET_MS) {
			return;
		}
		mLastShake = now;
		// x grows when the device is pushed to the right
		if (x > 0) {
			mListener.onShakeRight();
		} else {
			mListener.onShakeLeft();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
