package com.alderia.ezscreenshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alderia.ezscreenshot.data.ScreenshotConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import pl.polidea.asl.ScreenshotService;

/** The host's part of a test: what Android does and Robolectric only records. */
final class Host {
	static final String SAVE_DIR = "/mnt/sdcard/test-shots";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A new process: the config read afresh from the preferences, saving into SAVE_DIR, the SD
	 * card there, clicks the media player can play and the stand-in screenshot service bound.
	 */
	static ScreenshotConfig boot() throws Exception {
		new File("/mnt/sdcard").mkdirs();
		deleteTree(new File(SAVE_DIR));
		deleteTree(new File(ScreenshotService.DIR));
		Field f = ScreenshotConfig.class.getDeclaredField("s_config");
		f.setAccessible(true);
		f.set(null, null);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		bind(Robolectric.buildService(ScreenshotService.class).create().get().onBind(null));
		ScreenshotConfig config = ScreenshotConfig.sharedScreenConfig(app());
		config.imageSavePath = SAVE_DIR;
		return config;
	}

	static void bind(IBinder binder) {
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ScreenshotService.class), binder);
	}

	/** From now on the window manager refuses new windows, as without the overlay permission. */
	static void refuseWindows() {
		WindowManager real = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		Object refusing = Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] { WindowManager.class },
				(proxy, method, args) -> {
					if (method.getName().equals("addView")) {
						throw new WindowManager.BadTokenException("permission denied");
					}
					return method.invoke(real, args);
				});
		((ShadowContextImpl) Shadow.extract(app().getBaseContext())).setSystemService(Context.WINDOW_SERVICE, refusing);
	}

	/** Runs r with the SD card taken out. */
	static void withoutSdCard(Runnable r) {
		File card = new File("/mnt/sdcard"), away = new File("/mnt/sdcard-away");
		if (!card.renameTo(away)) {
			throw new AssertionError("the card stays");
		}
		try {
			r.run();
		} finally {
			away.renameTo(card);
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The next service the app started, past the bindings of the screenshot service. */
	static Intent nextStartedService() {
		Intent i;
		do {
			i = shadowOf(app()).getNextStartedService();
		} while (i != null && i.getComponent().getClassName().equals(ScreenshotService.class.getName()));
		return i;
	}

	static String nextStartedServiceName() {
		Intent i = nextStartedService();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Runs the next service the app started, as Android would. */
	static <T extends Service> T runStartedService(Class<T> cls) {
		Intent intent = nextStartedService();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
		}
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	/** Taps the row of this id as the list does, with the view the adapter makes for it. */
	static void tapRow(ListView list, int id) {
		int pos = row(list, id);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, id);
		idle(100);
	}

	static int row(ListView list, int id) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItemId(i) == id) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	static String rowText(ListView list, int id) {
		return ((TextView) list.getAdapter().getView(row(list, id), null, list)).getText().toString();
	}

	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** What the view shows. */
	static Bitmap drawn(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	static Bitmap png(String path) throws IOException {
		try (FileInputStream in = new FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
