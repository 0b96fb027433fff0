/*
 * Tests the HUD service's floating button, which boot sizes to 80 px. A tap that barely moves
 * starts TakePhoto, a drag only moves the window, holding the button stops the service, and a
 * window the system refuses also stops it.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating camera button. */
@RunWith(RobolectricTestRunner.class)
public class HUDTest {
	HUD hud;

	@Before
	public void setUp() throws Exception {
		Host.boot().cameraBtnSize = 80;
		hud = Robolectric.buildService(HUD.class).create().get();
	}

	@Test
	public void buttonWindowTapsAndDrags() {
		WindowManager wm = (WindowManager) hud.getSystemService(Context.WINDOW_SERVICE);
		// The button is the first view added to the window manager.
		assertSame(hud.mButton, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0));
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) hud.mButton.getLayoutParams();
		assertEquals(80, p.width);
		assertEquals(80, p.height);

		Host.touch(hud.mButton, MotionEvent.ACTION_DOWN, 40, 40);
		// A move of (2,1) between down and up still counts as a tap.
		Host.touch(hud.mButton, MotionEvent.ACTION_UP, 42, 41);
		assertEquals(TakePhoto.class.getName(), Host.nextStartedServiceName());

		Host.touch(hud.mButton, MotionEvent.ACTION_DOWN, 40, 40);
		Host.touch(hud.mButton, MotionEvent.ACTION_MOVE, 70, 60);
		Host.touch(hud.mButton, MotionEvent.ACTION_UP, 70, 60);
		p = (WindowManager.LayoutParams) hud.mButton.getLayoutParams();
		// After the drag by (30,20) the window sits at (40,30) and no service is started.
		assertEquals(80 - 40, p.x);
		assertEquals(70 - 40, p.y);
		assertNull(Host.nextStartedService());
		assertFalse(shadowOf(hud).isStoppedBySelf());
	}

	@Test
	public void holdingTwoSecondsStopsTheService() throws Exception {
		Host.touch(hud.mButton, MotionEvent.ACTION_DOWN, 40, 40);
		// Real time passes here, not looper time: after 1.5 s the service still runs, then the
		// test polls 50 times every 100 ms for it to stop itself.
		Thread.sleep(1500);
		assertFalse(shadowOf(hud).isStoppedBySelf());
		for (int i = 0; i < 50 && !shadowOf(hud).isStoppedBySelf(); i++) {
			Thread.sleep(100);
		}
		assertTrue(shadowOf(hud).isStoppedBySelf());
	}

	@Test
	public void refusedWindowStopsTheServiceCleanly() {
		// Every later addView throws BadTokenException.
		Host.refuseWindows();
		ServiceController<HUD> refused = Robolectric.buildService(HUD.class).create();
		assertTrue(shadowOf(refused.get()).isStoppedBySelf());
		// Destroy must also go through after the failed start.
		refused.destroy();
	}
}
