/*
 * Opens the folder browser from the save folder row of the settings list, over a folder tree made
 * for the test on the card, and walks it by clicking list rows: into folders, and up with the
 * first row. It checks the adapter's current folder and its listing, what OK and Cancel leave in
 * imageSavePath and in the row text, and that no browser opens without a card. The tree is made in
 * setUp and deleted again in tearDown.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;

import com.alderia.ezscreenshot.data.ScreenshotConfig;
import com.obterix.screenshotanddraw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The save folder row and its folder browser. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	static final File DIR = new File("/mnt/sdcard/test-browse");
	ScreenshotConfig config;
	EZScreenshotActivity activity;
	FileBrowser browser;

	@Before
	public void setUp() throws Exception {
		config = Host.boot();
		new File(DIR, "inner/deeper").mkdirs();
		activity = Robolectric.buildActivity(EZScreenshotActivity.class).setup().get();
		Host.tapRow(activity.getListView(), R.id.cmd_save_path);
		browser = (FileBrowser) ShadowDialog.getLatestDialog();
	}

	@After
	public void tearDown() {
		Host.deleteTree(DIR);
	}

	/** Taps the row of this folder; row 0 is "../". */
	void open(File dir) {
		for (int i = 0; i < browser.mAdapter.getCount(); i++) {
			if (browser.mAdapter.getItem(i).equals(dir)) {
				// Adapter item i therefore sits at list row i + 1.
				browser.mListView.performItemClick(null, i + 1, 0);
				return;
			}
		}
		throw new AssertionError(dir + " not listed");
	}

	void up() {
		browser.mListView.performItemClick(null, 0, 0);
	}

	@Test
	public void browsesFoldersAndOkWritesTheChosenOne() {
		open(DIR);
		// DIR holds only the inner folder, so exactly one entry is listed.
		assertEquals(1, browser.mAdapter.getCount());
		open(new File(DIR, "inner"));
		up();
		up();
		assertEquals(new File("/mnt/sdcard"), browser.mAdapter.mCurrentDir);
		// Going up from /mnt/sdcard leaves the browser there.
		up();
		assertEquals(new File("/mnt/sdcard"), browser.mAdapter.mCurrentDir);
		open(DIR);
		open(new File(DIR, "inner"));
		browser.findViewById(R.id.ok).performClick();
		// OK stores the folder currently shown, here DIR/inner, updates the row and closes the
		// dialog.
		assertEquals(DIR + "/inner", config.imageSavePath);
		assertTrue(Host.rowText(activity.getListView(), R.id.cmd_save_path).contains(DIR + "/inner"));
		assertFalse(browser.isShowing());
	}

	@Test
	public void cancelChangesNothing() {
		open(DIR);
		browser.findViewById(R.id.cancel).performClick();
		assertEquals(Host.SAVE_DIR, config.imageSavePath);
		assertFalse(browser.isShowing());
	}

	@Test
	public void withoutSdCardTheBrowserStaysClosed() {
		browser.dismiss();
		Host.withoutSdCard(() -> {
			Host.tapRow(activity.getListView(), R.id.cmd_save_path);
			assertEquals("SD card is missing!", ShadowToast.getTextOfLatestToast());
			// The latest dialog is not showing, so only the toast appeared and no browser was
			// opened.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
