/*
 * Runs one capture session as a service: it stops the floating controls and shake listener, lays a
 * transparent non-touchable overlay over the screen for countdown digits, then takes one or more
 * screenshots on a timer. Each shot plays the configured click, asks Screenshotter for an image
 * path and shows a progress or failure toast. It then either schedules the next shot or hands the
 * collected paths to FreeDraw and stops itself. mTotalNum and mPhotos are reset on every start
 * command and carry the session state between timer callbacks.
 */
package com.alderia.ezscreenshot;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.data.ScreenshotConfig;
import com.alderia.ezscreenshot.drawing.MyText;
import com.alderia.ezscreenshot.drawing.PaintBoard;

import java.util.ArrayList;

public class TakePhoto extends Service {
	public static final String EXTRA_PHOTOS = "com.alderia.ezscreenshot.photos";
	public static final String EXTRA_SCREENSHOT_MODE = "com.alderia.ezscreenshot.mode";
	public static final String EXTRA_COUNTDOWN = "com.alderia.ezscreenshot.count_down";
	/**
	 * Paths handed to FreeDraw; holds at most totalMergedNum of them.
	 */
	ArrayList<String> mPhotos = null;
	
	WindowManager.LayoutParams mParams;
	WindowManager mWinMgr;
	PaintBoard mPB;

	CountDownTimer mCD;
	/**
	 * Screenshot attempts made in this session, failed ones included.
	 */
	private int mTotalNum;
	ScreenshotConfig mConfig;
	Toast mPreToast;
	int mTextSize;
	
	public static final String FROM_HUD = "com.alderia.ezscreenshot.from_hud";
	@Override
	public void onCreate() {
		super.onCreate();
		
		// A zero timeout cancels any pending TimeOutService alarm, so it cannot end the session
		// midway.
		Utils.setTimeout(this, 0);
		/* Stop the HUD and shake services while capturing */
		 stopService(new Intent(TakePhoto.this, HUD.class));
		 stopService(new Intent(TakePhoto.this, TakePhotoService.class));
			
		// Full-screen system overlay that takes no focus or touches, so input reaches the apps
		// beneath while digits are drawn on top.
		mParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);
		
		mParams.gravity = Gravity.LEFT|Gravity.TOP;
		
		mWinMgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		mPB = (PaintBoard) LayoutInflater.from(this).inflate(R.layout.take_photo, null);
     	mPB.setVisibility(View.GONE);
     	
     	try{
         	// On failure the service asks to stop, but the setup below still runs on the
         	// unattached board.
         	mWinMgr.addView(mPB, mParams);
     	} catch (Exception e) {
     		e.printStackTrace();
     		this.stopSelf();
     	}
     	
     	mPB.setEditable(false);
     	mPB.setNeedFill(false);

     	mPB.init(mWinMgr.getDefaultDisplay().getWidth(), mWinMgr.getDefaultDisplay().getHeight());
     	mPB.setPaint(18);
     	
     	// Binds the screenshot service; until its connection arrives, Screenshotter.screenshot
     	// returns null and the shot counts as failed.
     	Screenshotter.init(this);
     	
     	// Digit height is a third of the longer display side, e.g. 1280 x 720 gives 426.
     	mTextSize = Math.max(mWinMgr.getDefaultDisplay().getWidth(), mWinMgr.getDefaultDisplay().getHeight());
     	mTextSize /= 3;
     	
     	mConfig = ScreenshotConfig.sharedScreenConfig(this);
	}
	@Override
	public int onStartCommand(Intent intent, int flag, int startid) {
		startShot();
		// START_STICKY lets the system recreate the service after it is killed; each start command
		// begins a fresh session.
		return START_STICKY;
	}
	
	public void startShot() {
		mTotalNum = 0;
		mPhotos = new ArrayList<String>();
		
		// Delays below half a second are raised to 0.5 s; e.g. a 3 s delay waits 3000 ms and 0.2 s
		// waits 500 ms.
		float dur = mConfig.screenshotDelay <= 0.5f ? 0.5f : mConfig.screenshotDelay;
		
		if (mConfig.hasCountDown) {
			takePhotoWithCountdown((long)(dur * 1000));	
		} else {
			takePhotoWithDelay((long)(dur * 1000));
		}
	}

	public void takePhotoWithDelay(long delay) {
		Log.d("takephoto", "takePhotoWithDelay" + delay);
		if (mPB != null) {
			mPB.postDelayed(new Runnable() {
				@Override
				public void run() {
					takeScreenshot();
				}
			}, delay);
		}
	}
	
	public void takePhotoWithCountdown(long delay) {
		if (mPB != null) {
			mPB.setVisibility(View.VISIBLE);
			// Ticks every 100 ms; each tick clears the board and redraws the current digit.
			mCD = new CountDownTimer(delay, 100) {
				@Override
				public void onTick(long millisUntilFinished) {
					mPB.clear();
					mPB.invalidateAll();

					//white
					if (millisUntilFinished >= 400) {
						// Adding 900 ms before integer division rounds the remaining time up, e.g.
						// 2950 ms shows 3 and 1050 ms shows 1; below 400 ms the board is only
						// cleared and no digit is drawn.
						long t = millisUntilFinished + 900;
						String str = t / 1000 + "";
						MyText digit = new MyText(str, new PointF(0.5f, 0.5f), Color.WHITE, 0, mTextSize, mPB);
						mPB.add(digit);
					}
				}

				@Override
				public void onFinish() {
					takeScreenshot();
				}
				
			}.start();
		}
	}
	void showToast(String msg) {
   	 // Shows only when an interval is set, and cancels the toast 500 ms before the interval ends,
   	 // e.g. after 1500 ms for a 2 s interval.
   	 if (mConfig.screenshotInterval > 0) {
   		 mPreToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
   		 mPreToast.show();
         Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
                 public void run() {
                	 mPreToast.cancel();
                 }
         }, mConfig.screenshotInterval * 1000 - 500);
   	 }
	}
	private void takeScreenshot() {
    	// Values 0 to 3 pick one of four click sounds; any other value plays nothing. Each player
    	// releases itself once playback completes.
    	switch (mConfig.captureSound) {
		case 0:
			MediaPlayer m0 = MediaPlayer.create(this, R.raw.click1);
			m0.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
	    	m0.start();
			break;
		case 1:
			MediaPlayer m1 = MediaPlayer.create(this, R.raw.click2);
			m1.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
			m1.start();
			break;
		case 2:
			MediaPlayer m2 = MediaPlayer.create(this, R.raw.click3);
			m2.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
			m2.start();
			break;
		case 3:
			MediaPlayer m3 = MediaPlayer.create(this, R.raw.click4);
			m3.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
			m3.start();
			break;
		default:
			break;
		}
		// Null means the provider was missing, unavailable or failed.
		String path = Screenshotter.screenshot(this);
		if (path != null) {
			if (mConfig.mNeedHint && mConfig.screenshotMode == ScreenshotConfig.MULTI_MODE)
			showToast((mTotalNum + 1) + "/" + mConfig.totalScreenshotNum + " screenshots has been taken");
		} else {
			showToast("Failed to take screenshot!");
		}
      	 // The counter rises on every attempt, failed or not, but a path is kept only while fewer
      	 // than totalMergedNum attempts came before it; e.g. with totalMergedNum 2 and three
      	 // successful shots, the first two paths are kept.
      	 if (mTotalNum++ < mConfig.totalMergedNum && path != null) {
	 		 mPhotos.add(path);
	 	}
		// Multi mode repeats until totalScreenshotNum attempts have been made; any other mode ends
		// after one.
		if (mConfig.screenshotMode == ScreenshotConfig.MULTI_MODE && mTotalNum < mConfig.totalScreenshotNum) {
			// The gap between shots uses the same 0.5 s floor as the first delay.
			float dur = mConfig.screenshotInterval <= 0.5f ? 0.5f : mConfig.screenshotInterval;
			if (mConfig.hasCountDown) {
				takePhotoWithCountdown((long)(dur * 1000));	
			} else {
				takePhotoWithDelay((long)(dur * 1000));
			}
		} else {
			if (mPB != null) {
				mPB.setVisibility(View.GONE);
			}
			Intent it = new Intent(this, FreeDraw.class);
			if (mPhotos != null) {
				it.putExtra(EXTRA_PHOTOS, mPhotos);
			}
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(it);
			stopSelf();
		}
	}

	 @Override
	 public void onDestroy() {
		 // Unbinds the screenshot service bound in onCreate and cancels any countdown so its ticks
		 // no longer touch the board being destroyed.
		 Screenshotter.uninit(this);
		 if (mCD != null) {
			mCD.cancel();
			mCD = null;
		}
 		if (mPB != null) {
 			mPB.destroy();
 			// The board has no parent when addView failed in onCreate.
 			if (mPB.getParent() != null)
         		mWinMgr.removeView(mPB);
         	mPB = null;
 		}
		super.onDestroy();
		 
	 }
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
