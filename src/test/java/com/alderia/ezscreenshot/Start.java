/*
 * Launches the app's launcher activity from the manifest under Robolectric, prints each row of its
 * settings list with an "x " mark on disabled rows, and writes the drawn window to
 * target/start.png.
 */
package com.alderia.ezscreenshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import pl.polidea.asl.ScreenshotService;

/**
 * Starts the app as Android would, with Robolectric as the host: the launcher activity of the
 * manifest, with the stand-in screenshot service bound. Prints the settings rows and draws the
 * window to target/start.png. Run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The screenshot service is registered for bindService so the app's binding to it
		// succeeds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenshotService.class),
				Robolectric.buildService(ScreenshotService.class).create().get().onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Two seconds of looper time let delayed start-up work run before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Newlines in a row's text are flattened so each row prints on one line.
			System.out.println((row.isEnabled() ? "  " : "x ") + ((TextView) row).getText().toString().replace('\n', ' '));
		}
		// The relative path is resolved from the working directory, which must contain target.
		try (FileOutputStream os = new FileOutputStream("target/start.png")) {
			Host.drawn(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("window drawn to target/start.png");
	}
}
