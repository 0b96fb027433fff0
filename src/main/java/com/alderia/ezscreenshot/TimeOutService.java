/*
 * Runs when the timeout alarm scheduled by Utils fires: it stops the floating controls and the
 * shake service, cancels all of this app's notifications and marks the shared configuration
 * inactive. All its work happens in onCreate and it accepts no binding.
 */
package com.alderia.ezscreenshot;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alderia.ezscreenshot.data.ScreenshotConfig;

public class TimeOutService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		 stopService(new Intent(TimeOutService.this, HUD.class));
		 stopService(new Intent(TimeOutService.this, TakePhotoService.class));
		
		 NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 nm.cancelAll();
		 Log.d("TimeOutService", "clear all");
		ScreenshotConfig.sharedScreenConfig(this).mIsActive = false;
	}

}
