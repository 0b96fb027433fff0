/*
 * Tests Screenshotter against a bound screenshot provider: a working one returns a saved file
 * path, while one that reports itself unavailable leads auth to a toast when the device counts as
 * rooted or to a dialog when it does not.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.polidea.asl.IScreenshotProvider;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotterTest {
	Context c;

	@Before
	public void setUp() throws Exception {
		Host.boot();
		c = Host.app();
	}

	@After
	public void tearDown() {
		// bRooted is static, so it is put back to true for the next test, and Screenshotter is
		// released from the context.
		Screenshotter.uninit(c);
		Screenshotter.bRooted = true;
	}

	/** A provider that says the screenshot service is unavailable. */
	static void bindUnavailable() {
		// Replaces the binding made by Host.boot; takeScreenshot returns a path that the tests
		// expect never to be used.
		Host.bind(new IScreenshotProvider.Stub() {
			@Override
			public boolean isAvailable() {
				return false;
			}

			@Override
			public String takeScreenshot() {
				return "/never";
			}
		});
	}

	@Test
	public void screenshotReturnsTheSavedFile() {
		Screenshotter.init(c);
		Host.idle(100);
		String path = Screenshotter.screenshot(c);
		assertTrue(new File(path).isFile());
		Screenshotter.auth(c);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unavailableServiceStartsTheNativeHelperWhenRooted() {
		bindUnavailable();
		Screenshotter.init(c);
		Host.idle(100);
		// With the service unavailable, screenshot returns null and auth reports the missing
		// native program by toast instead of a dialog.
		assertNull(Screenshotter.screenshot(c));
		Screenshotter.auth(c);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to find the native program"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unavailableServiceWithoutRootShowsTheDialog() {
		bindUnavailable();
		Screenshotter.init(c);
		Host.idle(100);
		// Set after init, so auth sees a device that is not rooted.
		Screenshotter.bRooted = false;
		Screenshotter.auth(c);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertTrue(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d)).getMessage().toString().startsWith("Device is not rooted"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
