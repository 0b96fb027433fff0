/*
 * Opens the About activity on the bundled about page and checks how Back behaves: while the web
 * view has a page to go back to, Back steps back in it and keeps the screen open, and only a later
 * Back closes the activity.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@Test
	public void opensThePageAndBackStepsThroughItsHistory() throws Exception {
		// Opening and closing the asset makes the test fail early if about.html is not packaged.
		Host.app().getAssets().open("about.html").close();
		Intent i = new Intent(Host.app(), About.class).putExtra(About.URL, "file:///android_asset/about.html");
		About about = Robolectric.buildActivity(About.class, i).setup().get();
		WebView wv = about.mWv;
		assertEquals("file:///android_asset/about.html", shadowOf(wv).getLastLoadedUrl());
		// the user follows the page's link
		shadowOf(wv).pushEntryToHistory("file:///android_asset/about.html");
		shadowOf(wv).pushEntryToHistory("file:///android_asset/tutorial.html");
		// With two entries in the history, the first Back is expected to call goBack once instead
		// of finishing, and the second one to finish the activity.
		about.onBackPressed();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(about.isFinishing());
		about.onBackPressed();
		assertTrue(about.isFinishing());
	}
}
