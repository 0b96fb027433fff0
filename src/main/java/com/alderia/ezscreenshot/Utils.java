/*
 * Helpers for scheduling and cancelling the session timeout alarm, a shared listener that frees
 * finished MediaPlayer instances, and a usage counter that shows a purchase prompt after several
 * uses.
 */
package com.alderia.ezscreenshot;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.data.ScreenshotConfig;

public class Utils {
	/***
	 * 0 for cancel
	 * @param c
	 * @param timeAfter SECONDS
	 */
	public static final void setTimeout(Context c, long timeAfter) {
		// Schedules TimeOutService on the wall clock timeAfter seconds from now, e.g. 60 gives
		// 60000 ms; RTC alarms do not wake a sleeping device. Setting it again with the same
		// PendingIntent replaces the earlier alarm.
		if (timeAfter != 0) {
			Log.d("TimeOutService", "set time out in " + timeAfter + " milliseconds");
			Intent intent = new Intent(c, TimeOutService.class);
			PendingIntent pi = PendingIntent.getService(c, 1, intent, 0);
			AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, System.currentTimeMillis() + timeAfter * 1000, pi);
		}//otherwise reset existed alarm
		else {
			cancelTimeout(c);
			Log.d("TimeOutService", "cancel Time out!");
		}
	}
	
	/** Releases a click's player once it has played. */
	public static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	public static final void cancelTimeout(Context c) {
			Intent intent = new Intent(c, TimeOutService.class);
			// Same request code and intent as setTimeout, so this PendingIntent matches the
			// scheduled one and cancel removes that alarm.
			PendingIntent pi = PendingIntent.getService(c, 1, intent, 0);
			AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
	}
	
	public static final boolean checkPurchase(Context c) {
		ScreenshotConfig conf = ScreenshotConfig.sharedScreenConfig(c);
		// From the fifth call on a dialog is shown, switching to the second hint text from the
		// tenth; its buttons have no listeners and only dismiss it. The count rises on every call
		// and the method always returns true.
		if (conf.mTotalUse >= 5) {
				TextView v = (TextView)LayoutInflater.from(c).inflate(R.layout.purchase, null);
				if (conf.mTotalUse >= 10) {
					v.setText(c.getString(R.string.purchase_hint2));
				}
				new AlertDialog.Builder(c).
				setView(v).
				setTitle(R.string.app_name).
				setIcon(android.R.drawable.ic_dialog_alert).
				setPositiveButton(R.string.review, null).
				setNeutralButton(R.string.purchase, null).
				setNegativeButton(R.string.not_now, null).
				show();
		}
		conf.mTotalUse ++;
		return true;
	}
}
