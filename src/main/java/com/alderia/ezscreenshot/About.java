/*
 * Shows the page named by the intent's URL extra in a full-screen WebView. Back steps through the
 * page history first, and leaves the activity only when the WebView cannot go back.
 */
package com.alderia.ezscreenshot;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;

import com.obterix.screenshotanddraw.R;

public class About extends Activity {
	public static final String URL = "com.alderia.ezscreenshot.url";
	WebView mWv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(URL);
		if (url == null) {
			finish();
		}
		mWv = (WebView) LayoutInflater.from(this).inflate(R.layout.about, null);
		setContentView(mWv);
		mWv.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (mWv.canGoBack()) {
			mWv.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
