/*
 * Keeps a small draggable camera button floating above other apps in a system window. Its touch
 * handler follows one gesture at a time. A press released within 10 px of where it began starts
 * the TakePhoto service, and moves drag the window. A press still held after 2 seconds, while
 * mPopupPos is within 40 px of the press point, stops this service. onDestroy cancels the timer
 * and removes the window once, after which taps no longer start captures.
 */
package com.alderia.ezscreenshot;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.data.ScreenshotConfig;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HUD extends Service implements View.OnTouchListener {

	ArrayList<String> mPhotos = null;
	WindowManager mWinMgr;
	WindowManager.LayoutParams mParams;
	ImageButton mButton;
	boolean bDestroying = false;
	PointF mDownPt = new PointF(); // record mouse button down position
	PointF mDownOffset = new PointF();
	Point mPopupPos = new Point(50, 50); // original location of sub-window
	boolean mbDown = false;
	/**
	 * Each press schedules a hold check on this one timer thread; onDestroy cancels the whole
	 * timer.
	 */
	Timer mDismissTimer = new Timer();
	TimerTask mDismissTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPhotos = new ArrayList<String>();
		// The floating window is a square of the shared config's cameraBtnSize.
		ScreenshotConfig config = ScreenshotConfig.sharedScreenConfig(this);
		// floating system window for the camera button
		mParams = new WindowManager.LayoutParams(config.cameraBtnSize,
				config.cameraBtnSize,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT);

		// Top-left gravity makes mParams.x and mParams.y absolute screen offsets, which the move
		// handling sets directly.
		mParams.gravity = Gravity.TOP | Gravity.LEFT;
		mWinMgr = (WindowManager) getSystemService(WINDOW_SERVICE);
		mButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.camera,
				null);
		mButton.setOnTouchListener(this);
		// Adding a system-level window can throw without the overlay permission; the service then
		// stops itself.
		try {
			mWinMgr.addView(mButton, mParams);
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Setting mButton to null ensures removeView runs at most once. bDestroying blocks
		// takeScreenshot from then on. A button whose window was refused has no parent.
		mDismissTimer.cancel();
		if (mButton != null) {
			if (mButton.getParent() != null)
				mWinMgr.removeView(mButton); // remove the floating button
			mButton = null;
			bDestroying = true;
		}
		Log.d("service", "HUD is destroyed!");
		super.onDestroy();
	}

	private void takeScreenshot() {
		if (bDestroying)
			return;
		Intent intent = new Intent(this, TakePhoto.class);
		// Starts TakePhoto without extras, unlike CheckPurchase, which sets NEED_CHECK and RESULT.
		startService(intent);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches can still arrive after onDestroy has cleared mButton; they are left unconsumed.
		if (mButton == null)
			return false;

		boolean consumed = false;

		int loc[] = new int[2]; // get view's position on screen
		v.getLocationOnScreen(loc);
		// Screen coordinates of the touch: the view's screen origin plus the truncated in-view
		// offset.
		float x = loc[0] + (int) event.getX(); // convert x to screen
												// coordinate
		float y = loc[1] + (int) event.getY();
		Log.d("motion track", "offset: x " + event.getX() + ", y " + event.getY());
		int w = mButton.getWidth(); // window width
		int h = mButton.getHeight(); // window height
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mbDown = true;
			// stop the HUD when the button is still held after 2 sec; an earlier press's check
			// is dropped, so it cannot end this hold early.
			if (mDismissTask != null)
				mDismissTask.cancel();
			// The task runs on the timer's thread 2000 ms later; 1600 is 40 squared, so the
			// service stops only if the press is still down and mPopupPos lies within 40 px of the
			// press point.
			mDismissTimer.schedule(mDismissTask = new TimerTask() {
				@Override
				public void run() {
					if (mbDown)
						if ((mPopupPos.x - mDownPt.x)
								* (mPopupPos.x - mDownPt.x)
								+ (mPopupPos.y - mDownPt.y)
								* (mPopupPos.y - mDownPt.y) < 1600)
							stopSelf();
				}
			}, 2000);
			mDownOffset.set(event.getX(), event.getY());
			mDownPt.set(loc[0] + event.getX(), loc[1] + event.getY());
			consumed = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			mbDown = false;
			consumed = true;
			break;
		case MotionEvent.ACTION_UP:
			mbDown = false;
			mButton.setVisibility(View.VISIBLE);
			// A release counts as a tap only below 10 px (100 is 10 squared): moving 6 px right
			// and 8 px down gives 36 + 64 = 100, which is not below 100, so no capture.
			if ((x - mDownPt.x) * (x - mDownPt.x) + (y - mDownPt.y)
					* (y - mDownPt.y) < 100)
				takeScreenshot();
			consumed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// The offset is measured against the point grabbed at press: grabbed at x 30 with the
			// next event at x 40 gives dx 10, and mPopupPos.x moves 10 px.
			float dx = (int) event.getX() - mDownOffset.x;
			float dy = (int) event.getY() - mDownOffset.y;

			mPopupPos.x += dx;
			mPopupPos.y += dy;
			// mPopupPos is treated as the button's centre, so the window's top-left corner sits
			// half a width and half a height before it.
			mParams.x = mPopupPos.x - w / 2;
			mParams.y = mPopupPos.y - h / 2;
			mWinMgr.updateViewLayout(mButton, mParams);
			mButton.layout(0, 0, w, h);
			consumed = true;
			break;
		}

		return consumed;
	}

}
