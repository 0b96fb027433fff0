/*
 * Drives CheckPurchase through the use count kept in the .ess file: below five uses it restarts
 * TakePhoto and closes at once; from five it shows the first purchase hint and restarts TakePhoto
 * on "not now"; from ten, or with no file, it shows the second hint and only closes. Each opening
 * adds one to the stored count. Utils.checkPurchase is checked against the same thresholds through
 * the config's mTotalUse instead of the file. Every test starts from Host.boot, and the file is
 * deleted afterwards.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alderia.ezscreenshot.data.ScreenshotConfig;
import com.obterix.screenshotanddraw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The use count in /mnt/sdcard/.ess and the review/purchase dialog. */
@RunWith(RobolectricTestRunner.class)
public class CheckPurchaseTest {
	static final File ESS = new File("/mnt/sdcard/.ess");
	ScreenshotConfig config;

	@Before
	public void setUp() throws Exception {
		config = Host.boot();
	}

	@After
	public void tearDown() {
		ESS.delete();
	}

	/**
	 * Writes the count as four bytes, low byte first, so 300 is written as 44, 1, 0, 0; only the
	 * low 16 bits of n are kept.
	 */
	static void uses(int n) throws Exception {
		try (FileOutputStream os = new FileOutputStream(ESS)) {
			os.write(new byte[] { (byte) n, (byte) (n >> 8), 0, 0 });
		}
	}

	/**
	 * Reads the two low bytes back in the same order, which is enough for the small counts the
	 * tests use.
	 */
	static int usesNow() throws Exception {
		try (FileInputStream in = new FileInputStream(ESS)) {
			return in.read() | in.read() << 8;
		}
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The dialog's view is expected to be a TextView that holds the hint text.
	 */
	static String dialogText() {
		ShadowAlertDialog d = Shadow.extract(dialog());
		return ((TextView) d.getView()).getText().toString();
	}

	CheckPurchase open() {
		return Robolectric.buildActivity(CheckPurchase.class).setup().get();
	}

	/**
	 * Presses the negative button, then calls Host.idle(100) before the test looks for a started
	 * service or a finishing activity.
	 */
	void notNow() {
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
	}

	@Test
	public void underFiveUsesRestartsTakePhotoAndCloses() throws Exception {
		uses(3);
		CheckPurchase cp = open();
		Intent i = Host.nextStartedService();
		assertEquals(TakePhoto.class.getName(), i.getComponent().getClassName());
		// The restarted TakePhoto must carry NEED_CHECK set to false and RESULT set to
		// tagCertificated.
		assertFalse(i.getBooleanExtra(CheckPurchase.NEED_CHECK, true));
		assertEquals(CheckPurchase.tagCertificated, i.getIntExtra(CheckPurchase.RESULT, -1));
		assertTrue(cp.isFinishing());
		assertNull(dialog());
		assertEquals(4, usesNow());
	}

	@Test
	public void fromFiveUsesAsksAndNotNowRestartsTakePhoto() throws Exception {
		uses(7);
		CheckPurchase cp = open();
		assertFalse(cp.isFinishing());
		assertEquals(Host.app().getString(R.string.purchase_hint1), dialogText());
		assertNull(Host.nextStartedService());
		notNow();
		assertEquals(CheckPurchase.tagWaitConfirm, Host.nextStartedService().getIntExtra(CheckPurchase.RESULT, -1));
		assertTrue(cp.isFinishing());
		assertEquals(8, usesNow());
	}

	@Test
	public void fromTenUsesNotNowOnlyCloses() throws Exception {
		uses(12);
		CheckPurchase cp = open();
		assertEquals(Host.app().getString(R.string.purchase_hint2), dialogText());
		notNow();
		assertNull(Host.nextStartedService());
		assertTrue(cp.isFinishing());
	}

	@Test
	public void missingCountFileCountsAsPastTheLimit() throws Exception {
		// With no count file the result is tagExpired and the second hint shows, the same as at
		// ten uses or more.
		ESS.delete();
		assertEquals(CheckPurchase.tagExpired, open().result);
		assertEquals(Host.app().getString(R.string.purchase_hint2), dialogText());
	}

	@Test
	public void utilsAsksFromFiveUses() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Each call adds one to mTotalUse, as the final 11 shows; at 4 the first call asks
		// nothing, and the next call shows the first hint.
		config.mTotalUse = 4;
		assertTrue(Utils.checkPurchase(a));
		assertNull(dialog());
		assertTrue(Utils.checkPurchase(a));
		assertEquals(Host.app().getString(R.string.purchase_hint1), dialogText());
		config.mTotalUse = 10;
		Utils.checkPurchase(a);
		assertEquals(Host.app().getString(R.string.purchase_hint2), dialogText());
		assertEquals(11, config.mTotalUse);
	}
}
