/*
 * Stand-in for the Android Screenshot Library's service (pl.polidea.asl), which no registry
 * serves. The real one reads the device's framebuffer through a native helper; this one is always
 * available and saves the stand-in screen, a display-sized image of one plain colour, as a PNG
 * under /mnt/sdcard/screenshots.
 */
package pl.polidea.asl;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotService extends Service {
	public static final String DIR = "/mnt/sdcard/screenshots";
	public static final int SCREEN_COLOR = 0xFF4A6FA5;

	private final IScreenshotProvider.Stub mProvider = new IScreenshotProvider.Stub() {
		@Override
		public boolean isAvailable() {
			return true;
		}

		@Override
		public String takeScreenshot() {
			DisplayMetrics m = new DisplayMetrics();
			((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(m);
			Bitmap screen = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
			screen.eraseColor(SCREEN_COLOR);
			try {
				File dir = new File(DIR);
				dir.mkdirs();
				File file = File.createTempFile("shot", ".png", dir);
				FileOutputStream os = new FileOutputStream(file);
				screen.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
				return file.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				screen.recycle();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mProvider;
	}
}
