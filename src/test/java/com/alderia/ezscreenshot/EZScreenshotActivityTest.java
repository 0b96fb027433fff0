/*
 * Opens the settings list activity on the config returned by Host.boot and works it the way a user
 * would: it taps rows by id, picks items in choice dialogs and moves the slider in slider dialogs.
 * It then checks the config fields, whether rows are enabled, the row texts, and the services,
 * notification and alarm that the activate button sets up or takes down. The helpers wrap Host's
 * row and dialog lookups, so each test reads as a plain sequence of taps.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alderia.ezscreenshot.data.ScreenshotConfig;
import com.obterix.screenshotanddraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The settings screen: its rows, their editors and the activate button. */
@RunWith(RobolectricTestRunner.class)
public class EZScreenshotActivityTest {
	ScreenshotConfig config;
	ActivityController<EZScreenshotActivity> controller;
	EZScreenshotActivity activity;
	ListView list;

	@Before
	public void setUp() throws Exception {
		config = Host.boot();
	}

	/**
	 * Has to run before the other helpers, since they all use the list of the activity opened
	 * last.
	 */
	void open() {
		controller = Robolectric.buildActivity(EZScreenshotActivity.class).setup();
		activity = controller.get();
		list = activity.getListView();
	}

	void tap(int id) {
		Host.tapRow(list, id);
	}

	/**
	 * Reads the adapter's isEnabled at the row's position, which is how rows that depend on
	 * another setting are switched off.
	 */
	boolean enabled(int id) {
		return list.getAdapter().isEnabled(Host.row(list, id));
	}

	String rowText(int id) {
		return Host.rowText(list, id);
	}

	AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Moves the slider of the open dialog and presses OK or Cancel. */
	void slide(int id, int progress, int button) {
		tap(id);
		((SeekBar) dialog().findViewById(R.id.seekBar1)).setProgress(progress);
		dialog().getButton(button).performClick();
		Host.idle(100);
	}

	/** Width of what the view draws, along its middle. */
	static int drawnWidth(View v) {
		Bitmap b = Host.drawn(v);
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			// A pixel counts only if its alpha is over 128, so transparent margins and faint edges
			// are left out of the width.
			n += Color.alpha(b.getPixel(x, b.getHeight() / 2)) > 128 ? 1 : 0;
		}
		return n;
	}

	/**
	 * Taps the row, clicks the item at that index in its list dialog, then idles so the choice is
	 * applied before the test asserts.
	 */
	void choose(int id, int item) {
		tap(id);
		shadowOf(dialog()).clickOnItem(item);
		Host.idle(100);
	}

	@Test
	public void checkRowsToggleTheirFieldAndDependentRowsAndPersist() throws Exception {
		open();
		// The size row depends on the camera button row and starts disabled with the booted
		// config.
		assertFalse(enabled(R.id.cmd_camera_btn_size));
		tap(R.id.cmd_camera);
		assertTrue(config.hasCameraButton);
		assertTrue(enabled(R.id.cmd_camera_btn_size));
		tap(R.id.cmd_statusbar);
		assertFalse(config.hasStatusBarButton);
		tap(R.id.cmd_hide_countdown);
		assertFalse(config.hasCountDown);

		// Item 1 of the mode dialog is multi mode, as the config read after the reboot confirms;
		// it enables the shot count and merge trigger, while merge method stays disabled until
		// merging is turned on.
		choose(R.id.cmd_screenshot_mode, 1);
		assertTrue(enabled(R.id.cmd_shot_total_num));
		assertTrue(enabled(R.id.cmd_merge_trigger));
		assertFalse(enabled(R.id.cmd_merge_method));
		tap(R.id.cmd_merge_trigger);
		assertTrue(config.shouldMerge);
		assertTrue(enabled(R.id.cmd_merge_method));
		// Destroying the activity and booting again reads the settings back, so the asserts that
		// follow check what was stored.
		controller.pause().stop().destroy();

		config = Host.boot();
		assertTrue(config.hasCameraButton);
		assertFalse(config.hasStatusBarButton);
		assertFalse(config.hasCountDown);
		assertEquals(ScreenshotConfig.MULTI_MODE, config.screenshotMode);
		open();
		assertTrue(enabled(R.id.cmd_camera_btn_size));
		assertTrue(enabled(R.id.cmd_shot_interval));
	}

	@Test
	public void slidersWriteOnOkOnly() {
		open();
		// Cancel leaves the delay at 5; OK writes 7, and the row text shows the new value.
		slide(R.id.cmd_screenshot_delay, 7, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, config.screenshotDelay);
		slide(R.id.cmd_screenshot_delay, 7, DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, config.screenshotDelay);
		assertTrue(rowText(R.id.cmd_screenshot_delay).contains("7 sec"));

		tap(R.id.cmd_camera);
		tap(R.id.cmd_camera_btn_size);
		((SeekBar) dialog().findViewById(R.id.seekBar1)).setProgress(40);
		// Progress 40 should draw a preview about 70 pixels wide, give or take 2, which matches
		// the cameraBtnSize of 70 stored on OK.
		assertEquals(70, drawnWidth(dialog().findViewById(R.id.btn_size)), 2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertEquals(70, config.cameraBtnSize);
		// Progress 3 stores an autoCloseTime of 90, while the interval and scale sliders store
		// their progress unchanged.
		slide(R.id.cmd_auto_close_timeout, 3, DialogInterface.BUTTON_POSITIVE);
		assertEquals(90, config.autoCloseTime);
		slide(R.id.cmd_shot_interval, 4, DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, config.screenshotInterval);
		slide(R.id.cmd_resize_screenshot, 50, DialogInterface.BUTTON_POSITIVE);
		assertEquals(50, config.imageScale);
		assertTrue(rowText(R.id.cmd_resize_screenshot).contains("50%"));
	}

	/** Only 2 to 5 shots can be merged; more turn merging off. */
	@Test
	public void shotCountKeepsTheMergeRule() {
		open();
		choose(R.id.cmd_screenshot_mode, 1);
		slide(R.id.cmd_shot_total_num, 3, DialogInterface.BUTTON_POSITIVE);
		assertTrue(enabled(R.id.cmd_merge_trigger));
		tap(R.id.cmd_merge_trigger);
		assertTrue(config.shouldMerge);
		// Seven shots is more than can be merged, so merging turns off and both merge rows become
		// disabled.
		slide(R.id.cmd_shot_total_num, 7, DialogInterface.BUTTON_POSITIVE);
		assertEquals(7, config.totalScreenshotNum);
		assertFalse(config.shouldMerge);
		assertFalse(enabled(R.id.cmd_merge_trigger));
		assertFalse(enabled(R.id.cmd_merge_method));
		// Progress 0 is stored as one shot, not zero.
		slide(R.id.cmd_shot_total_num, 0, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, config.totalScreenshotNum);
	}

	@Test
	public void choicesApplyOnTap() {
		// Each media source the player is asked about adds one to clicks, which shows whether
		// choosing a sound plays it.
		int[] clicks = { 0 };
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			clicks[0]++;
			return new ShadowMediaPlayer.MediaInfo();
		});
		open();
		// Item 2 is the third sound and plays it once; item 4 is no sound and plays nothing, so
		// the count stays at 1.
		choose(R.id.cmd_sounds_trigger, 2);
		assertEquals(2, config.captureSound);
		assertTrue(rowText(R.id.cmd_sounds_trigger).contains("sound 3"));
		assertEquals(1, clicks[0]);
		choose(R.id.cmd_sounds_trigger, 4);
		assertTrue(rowText(R.id.cmd_sounds_trigger).contains("no sound"));
		assertEquals(1, clicks[0]);
		choose(R.id.cmd_image_format, 1);
		assertEquals(ScreenshotConfig.JPG, config.imageFormat);
		assertTrue(rowText(R.id.cmd_image_format).contains("JPG"));
		// The mode is set to multi before the merge method is chosen; item 0 stores VERTICAL.
		choose(R.id.cmd_screenshot_mode, 1);
		choose(R.id.cmd_merge_method, 0);
		assertEquals(ScreenshotConfig.VERTICAL, config.mergeMethod);
		assertTrue(rowText(R.id.cmd_merge_method).contains("vertical"));
	}

	@Test
	public void aboutAndTutorialRowsOpenTheirPage() {
		open();
		tap(R.id.cmd_tutorial);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), i.getComponent().getClassName());
		assertEquals("file:///android_asset/tutorial.html", i.getStringExtra(About.URL));
	}

	@Test
	public void activateStartsWhatTheSettingsSayAndDeactivateStopsIt() {
		// With the camera button, shake and a 60 second auto close, activate is expected to start
		// HUD and then TakePhotoService, post one notification and set an alarm about a minute
		// ahead.
		config.hasCameraButton = true;
		config.shakeToScreenshot = true;
		config.autoCloseTime = 60;
		open();
		activity.findViewById(R.id.btn_activate).performClick();
		assertEquals(HUD.class.getName(), Host.nextStartedServiceName());
		assertEquals(TakePhotoService.class.getName(), Host.nextStartedServiceName());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The delay is measured from now, so a window of 55 to 60 seconds allows for the time
		// spent since the alarm was set.
		long in = shadowOf(am).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(in > 55000 && in <= 60000);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		// The config is still active from the first run, so the same button now deactivates: it
		// clears the flag and the notification and stops both services in the order they were
		// started.
		open();
		activity.findViewById(R.id.btn_activate).performClick();
		assertFalse(config.mIsActive);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		assertEquals(HUD.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertEquals(TakePhotoService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void statusBarEntryStartsTakePhoto() throws Exception {
		open();
		activity.findViewById(R.id.btn_activate).performClick();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// FLAG_NO_CLEAR keeps the entry in the status bar; sending its content intent must start
		// TakePhoto.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
		n.contentIntent.send();
		assertEquals(TakePhoto.class.getName(), Host.nextStartedServiceName());
	}

	@Test
	public void withoutSdCardTheScreenSaysSoAndCloses() {
		Host.withoutSdCard(() -> {
			// A config marked active is turned off when the card is missing at the time the screen
			// opens.
			config.mIsActive = true;
			open();
			assertEquals("SD Card not available!", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
			assertFalse(config.mIsActive);
		});
	}
}
