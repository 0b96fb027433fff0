/*
 * Keeps shake detection running in the background and starts a TakePhoto capture session whenever
 * a shake to either side is reported; TakePhoto stops this service in its own onCreate.
 */
package com.alderia.ezscreenshot;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TakePhotoService extends Service
	implements ShakeShuffle.ShakeShuffleListener{

	ShakeShuffle mShakeShuffle;
	boolean bDestroying = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mShakeShuffle = new ShakeShuffle(this);
		mShakeShuffle.setShakeShuffleListener(this);
		mShakeShuffle.start();
	}
	@Override
	public void onShakeLeft() {
		takeScreenshot();
	}

	@Override
	public void onShakeRight() {
		takeScreenshot();
	}
	
	@Override
	public void onDestroy() {
		mShakeShuffle.pause();
		super.onDestroy();

	}
	private void takeScreenshot() {
    	// While bDestroying is set, shakes start no capture.
    	if (bDestroying) return;

    	Intent it = new Intent(this, TakePhoto.class);
		startService(it);
	}
}
