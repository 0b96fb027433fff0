/*
 * Feeds accelerometer readings to TakePhotoService and checks which of them start TakePhoto. An x
 * of 4 starts nothing, -20 starts it, an opposite +20 straight after is taken as the same shake
 * and ignored, and +20 after one second starts it again. Destroying the service unregisters its
 * sensor listener.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoServiceTest {
	@Test
	public void strongShakeStartsTakePhotoAndWeakOnesDoNot() throws Exception {
		Host.boot();
		SensorManager sm = (SensorManager) Host.app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accel);
		ServiceController<TakePhotoService> service = Robolectric.buildService(TakePhotoService.class).create();

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 4, 0, 9.8f }).build());
		// Host.nextStartedService skips the screenshot service bindings, so null means nothing
		// else was started.
		assertNull(Host.nextStartedService());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { -20, 0, 9.8f }).build());
		assertEquals(TakePhoto.class.getName(), Host.nextStartedServiceName());
		// the swing back of the same shake
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 20, 0, 9.8f }).build());
		assertNull(Host.nextStartedService());
		// One second of looper time lets the service count the next strong reading as a new shake.
		Host.idle(1000);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 20, 0, 9.8f }).build());
		assertEquals(TakePhoto.class.getName(), Host.nextStartedServiceName());

		service.destroy();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
