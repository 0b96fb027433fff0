/*
 * Tests TakePhoto from its start command to the editor: the countdown overlay, the timed shots,
 * the camera sounds, the hint toasts and the intent that opens FreeDraw with the shot paths. Each
 * media source the player is given is recorded in sounds, so sound counts are read from there.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.alderia.ezscreenshot.data.ScreenshotConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.polidea.asl.ScreenshotService;

/** The capture sequence, from the start of TakePhoto to the editor. */
@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {
	ScreenshotConfig config;
	/**
	 * One entry for each media source set up while a test runs.
	 */
	List<Object> sounds = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		config = Host.boot();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
	}

	TakePhoto start() {
		// create then startCommand, as Android does for a started service.
		return Robolectric.buildService(TakePhoto.class).create().startCommand(0, 1).get();
	}

	ArrayList<String> editorPhotos() {
		// The editor must be the next started activity; its extra holds the shot paths.
		Intent i = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(FreeDraw.class.getName(), i.getComponent().getClassName());
		return i.getStringArrayListExtra(TakePhoto.EXTRA_PHOTOS);
	}

	static int opaquePixels(Bitmap b) {
		int n = 0;
		// Samples every second pixel in each direction, about a quarter of the bitmap.
		for (int x = 0; x < b.getWidth(); x += 2) {
			for (int y = 0; y < b.getHeight(); y += 2) {
				n += b.getPixel(x, y) != 0 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void countdownThenShotOpensTheEditorWithTheFile() throws Exception {
		config.screenshotDelay = 2;
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		TakePhoto tp = start();
		Host.idle(300);
		// After 300 ms the countdown is drawn on the overlay and the editor has not yet opened.
		assertTrue(opaquePixels(tp.mPB.toBitmap()) > 50);
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
		// Once the two-second delay has passed, a single shot is saved in the screen colour, one
		// sound is played, and the service stops itself.
		Host.idle(2000);
		ArrayList<String> photos = editorPhotos();
		assertEquals(1, photos.size());
		assertEquals(ScreenshotService.SCREEN_COLOR, Host.png(photos.get(0)).getPixel(10, 10));
		assertEquals(1, sounds.size());
		assertTrue(shadowOf(tp).isStoppedBySelf());
		Host.idle(1000);
		// One second later the player has been released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void multiShotRepeatsWithTheIntervalAndHints() {
		config.hasCountDown = false;
		config.screenshotDelay = 1;
		config.screenshotMode = ScreenshotConfig.MULTI_MODE;
		config.totalScreenshotNum = 3;
		config.screenshotInterval = 2;
		// With this sound choice no media source is set up, as the empty sounds list below checks.
		config.captureSound = 4;
		TakePhoto tp = start();
		// Without a countdown the first shot comes after the one-second delay and each next one
		// two seconds later, with a toast counting them; the editor opens after the third at about
		// five seconds.
		Host.idle(1000);
		assertEquals("1/3 screenshots has been taken", ShadowToast.getTextOfLatestToast());
		Host.idle(2000);
		assertEquals("2/3 screenshots has been taken", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(Host.app()).peekNextStartedActivity());
		Host.idle(2000);
		ArrayList<String> photos = editorPhotos();
		assertEquals(3, photos.size());
		for (String p : photos) {
			assertTrue(new File(p).isFile());
		}
		assertEquals(0, sounds.size());
		assertTrue(shadowOf(tp).isStoppedBySelf());
	}

	@Test
	public void failedShotStillOpensTheEditor() {
		ScreenshotterTest.bindUnavailable();
		config.hasCountDown = false;
		config.screenshotDelay = 1;
		start();
		Host.idle(1000);
		assertEquals("Failed to take screenshot!", ShadowToast.getTextOfLatestToast());
		// A failed shot shows a toast and still opens the editor, with an empty list.
		assertEquals(0, editorPhotos().size());
	}

	@Test
	public void refusedOverlayStopsCleanly() {
		Host.refuseWindows();
		ServiceController<TakePhoto> refused = Robolectric.buildService(TakePhoto.class).create().startCommand(0, 1);
		// If the overlay window is refused, the service stops itself.
		assertTrue(shadowOf(refused.get()).isStoppedBySelf());
		refused.destroy();
	}
}
