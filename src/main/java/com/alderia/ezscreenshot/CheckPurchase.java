/*
 * Keeps a launch count in a four-byte little-endian file on external storage and decides whether
 * to start the TakePhoto service or show a review/purchase dialog. onCreate runs checkPurchase,
 * which reads the count, picks a result code, writes the count plus one back and returns the code.
 * Below 5, it starts TakePhoto at once and finishes. From 5 on, it shows the dialog, whose buttons
 * open a store page or close. Its later handlers start TakePhoto only while mTotalCnt is under 10.
 */
package com.alderia.ezscreenshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.obterix.screenshotanddraw.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckPurchase extends Activity {
	public static final String TOTAL_USE = "com.alderia.ezscreenshot.total_use";
	public static final String NEED_CHECK = "need_check";
	public static final String RESULT = "result";
	/**
	 * Values that checkPurchase stores in result: 1 below 5 uses, 2 from 5 to 9, and 0 from 10 on.
	 */
	public static final int tagExpired = 0;
	public static final int tagCertificated = 1;
	public static final int tagWaitConfirm = 2;
	public static final int tagPermenant = 3;

	/**
	 * Holds the count as read until checkPurchase raises it by one before writing it back; the
	 * button handlers and onActivityResult run later and compare the raised value, so a read of 9
	 * is checked as 10.
	 */
	int mTotalCnt;
	int result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPurchase();
	}

	public int checkPurchase() {
		result = 1;
		// When the file is missing or empty, the count stays at 100, so that run takes the dialog
		// branch with result 0 and writes 101.
		File file = new File("/mnt/sdcard/.ess");
		FileInputStream fis;
		FileOutputStream fos;
		mTotalCnt = 100;
		try {
			fis = new FileInputStream(file);
			byte[] b = new byte[4];
			int cnt = fis.read(b, 0, b.length);
			if (-1 != cnt) {
				// Rebuilds a little-endian int: bytes 05 00 00 00 give 5. If fewer than four bytes
				// are read, the rest stay zero from the new array.
				mTotalCnt = (b[0] & 0xFF) | ((b[1] & 0xFF) << 8)
						| ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
			}
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// from 5 uses on, ask the user to review or purchase
		if (mTotalCnt >= 5) {
			showHint();
			result = 2;
		} else {
			// finish() only marks the activity to close, so the count is still incremented and
			// written below.
			restartService();
			finish();
		}
		// This is checked after the first branch, so from 10 on, the dialog is still shown but
		// result is overwritten from 2 to 0.
		if (mTotalCnt >= 10) {
			result = 0;
		}

		// store the incremented use count, little-endian
		mTotalCnt++;
		try {
			// A non-appending stream truncates the file, so it holds exactly these four bytes
			// after each run.
			fos = new FileOutputStream(file);
			byte b[] = new byte[4];
			b[0] = (byte) (mTotalCnt & 0xFF);
			b[1] = (byte) ((mTotalCnt >> 8) & 0xFF);
			b[2] = (byte) ((mTotalCnt >> 16) & 0xFF);
			b[3] = (byte) ((mTotalCnt >> 24) & 0xFF);
			fos.write(b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses the layout's own text from 5 to 9 uses and purchase_hint2 from 10 on. The review and
	 * purchase buttons start the store with request codes 1 and 0; both codes end in the same
	 * onActivityResult handling.
	 */
	public void showHint() {
		if (mTotalCnt >= 5) {
			TextView view = (TextView) LayoutInflater.from(this).inflate(
					R.layout.purchase, null);
			if (mTotalCnt >= 10) {
				view.setText(R.string.purchase_hint2);
			}
			new AlertDialog.Builder(this)
					.setView(view)
					.setTitle(R.string.app_name)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.review,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setData(Uri
											.parse("market://details?id=com.alderia.ezscreenshot"));
									startActivityForResult(intent, 1);
								}
							})
					.setNeutralButton(R.string.purchase,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setData(Uri
											.parse("market://details?id=com.alderia.ezscreenshot.full"));
									startActivityForResult(intent, 0);
								}
							})
					.setNegativeButton(R.string.not_now,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// only restart the HUD service while under the use limit
									if (mTotalCnt < 10) {
										restartService();
									}
									finish();
								}
							}).show();
		}
	}

	/**
	 * Passes NEED_CHECK false and the current result code to TakePhoto as extras; result must
	 * already be set by checkPurchase.
	 */
	void restartService() {
		Intent intent = new Intent(this, TakePhoto.class);
		intent.putExtra(NEED_CHECK, false);
		intent.putExtra(RESULT, result);
		startService(intent);
	}

	/**
	 * Runs for either store request whatever resultCode says, and always finishes the activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// back from the market: restart the HUD service while under the use limit
		if (mTotalCnt < 10) {
			restartService();
		}
		finish();
	}

}
