/*
 * Checks that a thirty-second timeout schedules an alarm whose firing, once TimeOutService runs,
 * stops HUD then TakePhotoService, clears notifications and deactivates the config, and that a
 * zero timeout cancels it.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alderia.ezscreenshot.data.ScreenshotConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TimeOutServiceTest {
	@Test
	public void alarmStopsEverythingAndZeroCancelsIt() throws Exception {
		ScreenshotConfig config = Host.boot();
		config.mIsActive = true;
		Application c = Host.app();
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Gives the service a notification to clear.
		nm.notify(0, new Notification());
		AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

		Utils.setTimeout(c, 30);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		// Allows up to five seconds of delay between scheduling and this read.
		long in = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(in > 25000 && in <= 30000);
		shadowOf(am).fireAlarm(alarm);
		Host.runStartedService(TimeOutService.class);
		// Stopped services come out in order, so HUD must stop first.
		assertEquals(HUD.class.getName(), shadowOf(c).getNextStoppedService().getComponent().getClassName());
		assertEquals(TakePhotoService.class.getName(), shadowOf(c).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertFalse(config.mIsActive);

		Utils.setTimeout(c, 30);
		// The first call ensures an alarm exists, so an empty list shows zero cancelled it.
		Utils.setTimeout(c, 0);
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}
}
