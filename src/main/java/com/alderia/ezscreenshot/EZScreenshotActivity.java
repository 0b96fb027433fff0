/*
 * Shows the screenshot tool's settings as one list, edits a shared ScreenshotConfig from it, and
 * starts or stops the capture services. A fixed list of ItemData rows is built once by
 * SettingListAdapter, each row taking its enabled and checked state from mConfig. A tap is routed
 * by the row's type: toggles and dialogs write straight into mConfig, while text rows open other
 * screens. The list is then refreshed, and each SPINNER row re-reads its subtitle from the config,
 * so the shown values always match mConfig. The config is saved in onPause. The activate button
 * starts the enabled services and notification, or stops them all.
 */
package com.alderia.ezscreenshot;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.data.ScreenshotConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the path-change callback so the FileBrowser opened from the save-path row can report
 * the folder the user picks through changePath.
 */
public class EZScreenshotActivity extends ListActivity  implements FileBrowser.PathChangeInterface {
	ImageButton mActivate;
	/**
	 * Screen density, used by getView to turn the row indent into pixels. It is filled in onCreate
	 * before the list is first drawn.
	 */
	DisplayMetrics mMetrics;
	/**
	 * Shared settings object that every row edit writes to directly. Nothing here copies it, so
	 * edits only last because onPause calls save.
	 */
	ScreenshotConfig mConfig;
	
	/**
	 * One settings row. type picks the row layout and the click behaviour, and id is both the list
	 * row id and the key that every dispatch switch matches on. layer is the indent depth, and
	 * checked only matters for CHECK_TEXT rows.
	 */
	private class ItemData {
		String title;
		String desc;
		int type;
		int id;
		boolean enabled;
		boolean checked;
		int layer;
		
		public ItemData(String t, String d, int type, int id, boolean enable, boolean checked, int layer) {
			this.title = t;
			this.desc = d;
			this.type = type;
			this.id = id;
			this.enabled = enable;
			this.checked = checked;
			this.layer = layer;
		}
		
		/**
		 * layer is not assigned here, so it keeps the int default of 0, which means no extra
		 * indent.
		 */
		public ItemData() {
			super();
			this.title = "";
			this.desc = "";
			this.type = 0;
			this.id = 0;
			this.enabled = true;
			this.checked = true;
		}
	}
	
	/**
	 * The constants double as the adapter's view types, so they must stay within 0 to 3 to match
	 * getViewTypeCount returning 4.
	 */
	private class SettingListAdapter extends BaseAdapter {
		public static final int GROUP = 0;
		public static final int CHECK_TEXT = 1;
		public static final int SPINNER = 2;
		public static final int TEXT = 3;
		
		
		ArrayList<ItemData> mLstData = null;
		
		/**
		 * Reads mConfig throughout, so it must be built only after mConfig is assigned in
		 * onCreate. A dependent row starts enabled only when its parent setting allows it: for
		 * example, the button-size row is enabled only if hasCameraButton is true.
		 */
		public SettingListAdapter(Context context) {
			mLstData = new ArrayList<ItemData>();
			mLstData.add(new ItemData(getString(R.string.camera_btn),
					getString(R.string.camera_btn_detail),
					CHECK_TEXT, R.id.cmd_camera, true,
					mConfig.hasCameraButton, 0));
			mLstData.add(new ItemData(getString(R.string.camera_btn_size),
					getString(R.string.camera_btn_size_detail),
					SPINNER, R.id.cmd_camera_btn_size, mConfig.hasCameraButton,
					true, 1));
			mLstData.add(new ItemData(getString(R.string.statusbar), 
					getString(R.string.statusbar_detail), 
					CHECK_TEXT, R.id.cmd_statusbar, true,
					mConfig.hasStatusBarButton, 0));
			mLstData.add(new ItemData(getString(R.string.shake_ss), 
					getString(R.string.shake_ss_detail), 
					CHECK_TEXT, R.id.cmd_shake, true,
					mConfig.shakeToScreenshot, 0));
			mLstData.add(new ItemData(getString(R.string.general_setting), null, 
					GROUP, R.id.cmd_general_setting, false, 
					false, 0));
			mLstData.add(new ItemData(getString(R.string.ss_delay), 
					null, SPINNER, R.id.cmd_screenshot_delay, true,
					true, 0));
			mLstData.add(new ItemData(getString(R.string.show_count_down),
					getString(R.string.show_count_down_detail),
					CHECK_TEXT, R.id.cmd_hide_countdown, true,
					mConfig.hasCountDown, 0));
			mLstData.add(new ItemData(getString(R.string.autotimeout), 
					getString(R.string.no_autotimeout), SPINNER, R.id.cmd_auto_close_timeout, true, 
					true, 0));
			mLstData.add(new ItemData(getString(R.string.capsound), 
					getString(R.string.no_capsound), SPINNER, R.id.cmd_sounds_trigger, true,
					true, 0));
			mLstData.add(new ItemData(getString(R.string.ss_mode), 
					getString(R.string.singleshot),
					SPINNER, R.id.cmd_screenshot_mode, true,
					true, 0));
			// The shot count and interval rows only apply in multi mode. Their literal
			// descriptions are overwritten by the SPINNER loop at the end of the constructor.
			mLstData.add(new ItemData(getString(R.string.total_num), 
					"5", 
					SPINNER, R.id.cmd_shot_total_num, mConfig.screenshotMode == ScreenshotConfig.MULTI_MODE,
					true, 1));
			mLstData.add(new ItemData(getString(R.string.interval), 
					"2 sec", 
					SPINNER, R.id.cmd_shot_interval, mConfig.screenshotMode == ScreenshotConfig.MULTI_MODE, 
					true, 1));
			// Merging is forced off when there is at most one shot or more than five merged
			// images, before the merge rows below read shouldMerge. For example, with
			// totalScreenshotNum 1 the merge row is built unchecked and disabled.
			if(mConfig.totalScreenshotNum <= 1 || mConfig.totalMergedNum > 5) {
				mConfig.shouldMerge = false;
			}
			mLstData.add(new ItemData(getString(R.string.merge_trig), 
					getString(R.string.merge_trig_detail),
					CHECK_TEXT, R.id.cmd_merge_trigger, mConfig.screenshotMode == ScreenshotConfig.MULTI_MODE && mConfig.totalScreenshotNum > 1 && mConfig.totalMergedNum <= 5, 
					mConfig.shouldMerge, 1));
			// Layer 2 nests this row under the merge toggle. It is enabled only when multi mode,
			// merging and both count limits all hold.
			mLstData.add(new ItemData(getString(R.string.merge_mod), 
					getString(R.string.horizontal), 
					SPINNER, R.id.cmd_merge_method, 
					mConfig.screenshotMode == ScreenshotConfig.MULTI_MODE && mConfig.shouldMerge && mConfig.totalScreenshotNum > 1 && mConfig.totalMergedNum <= 5, 
					true, 2));
			mLstData.add(new ItemData(getString(R.string.showhint), 
					getString(R.string.showhint_detail), 
					CHECK_TEXT,
					R.id.cmd_hint, true,
					mConfig.mNeedHint, 0));
			// The enabled flag of a GROUP header has no effect, because isEnabled rejects every
			// GROUP row.
			mLstData.add(new ItemData(getString(R.string.image_setting),
					"",
					GROUP, R.id.cmd_image_settings,
					true, true, 0));
			mLstData.add(new ItemData(getString(R.string.image_format),
					"PNG", 
					SPINNER, R.id.cmd_image_format, 
					true, true, 0));
			mLstData.add(new ItemData(getString(R.string.resize_set),
					 "100%",
					 SPINNER, R.id.cmd_resize_screenshot,
					 true, true, 0));
			mLstData.add(new ItemData(getString(R.string.save_path),
					"/mnt/sdcard/ExampleStudio/ScreenshotandDraw",
					SPINNER, R.id.cmd_save_path, 
					true, true, 0));
			mLstData.add(new ItemData("Other", "", GROUP, R.id.cmd_others, true, true, 0));
			mLstData.add(new ItemData(getString(R.string.freedraw),
					getString(R.string.freedraw_detail),
					TEXT, R.id.cmd_free_draw,
					true, true, 0));
			mLstData.add(new ItemData(getString(R.string.about), "",
					TEXT, 
					R.id.cmd_about, true, true, 0));
			mLstData.add(new ItemData(getString(R.string.tutorial), "", TEXT, R.id.cmd_tutorial, true, true, 0));
			
			// Fills each SPINNER description from the current config. Ids with no case in
			// getSubTitle, such as the button-size row, get null.
			for(ItemData data:mLstData) {
				if(data.type == SPINNER) {
					data.desc = getSubTitle(data.id);
				}
			}
		}
		
		@Override
		public int getCount() {
			return mLstData.size();
		}

		@Override
		public int getItemViewType(int position) {
			return mLstData.get(position).type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Header rows and rows whose enabled flag is false never receive clicks, so mItemListener
		 * only sees active toggle, dropdown and command rows.
		 */
		@Override
		public boolean isEnabled(int position) {
			ItemData data = mLstData.get(position);
			return data != null && data.enabled && data.type != GROUP;
		}

		
		/**
		 * Get the data item associated with the specified position in the data set.
		 * 
		 * @param position
		 *            Position of the item whose data we want within the adapter's data set.
		 * @return The data at the specified position.
		 */
		@Override
		public Object getItem(int position) {
			return mLstData.get(position);
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set whose row id we want.
		 * @return The id of the item at the specified position.
		 */
		@Override
		public long getItemId(int position) {
			return mLstData.get(position).id;
		}

		/**
		 * Get a View that displays the data at the specified position in the data set.
		 * 
		 * @param position
		 *            The position of the item within the adapter's data set of the item whose view we want.
		 * @param convertView
		 *            The old view to reuse, if possible.
		 * @param parent
		 *            The parent that this view will eventually be attached to
		 * @return A View corresponding to the data at the specified position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			ItemData data = mLstData.get(position);
			
			// A recycled view always comes from a row of the same view type, so the casts below
			// match the layout inflated for that type.
			if (convertView != null) {
				v = convertView;
			}else {
				switch(data.type) {
				case GROUP:
					v = LayoutInflater.from(EZScreenshotActivity.this).inflate(R.layout.list_item_group, null);
					v.setBackgroundResource(R.drawable.title_bg);
					break;
				case CHECK_TEXT:
					v = LayoutInflater.from(EZScreenshotActivity.this).inflate(R.layout.list_item_textwithcheckbox, null);
					break;
				case SPINNER:
					v = LayoutInflater.from(EZScreenshotActivity.this).inflate(R.layout.list_item_spinner, null);
					break;
				case TEXT:
					v = LayoutInflater.from(EZScreenshotActivity.this).inflate(R.layout.list_item_text, null);
					break;
				default:
					assert(false);
				}
			}
			// Text is set on every bind, not only on inflation, because a recycled view still
			// shows the previous row's content.
			switch(data.type) {
			case GROUP: {
				TextView tv = (TextView) v;
				Spanned finalText = Html.fromHtml("<big><b>"+  data.title + "</b></big><br/>");
				tv.setText(finalText);
				tv.setTextColor(Color.WHITE);
				break;
			}
			case CHECK_TEXT:
				((CheckedTextView)v).setText(Html.fromHtml("<big><b>"+ data.title + "</b></big><br/><font color=\"#7f7f7f\">" + data.desc + "</font>"));
				((CheckedTextView)v).setChecked(data.checked);
				break;
			case SPINNER: {
				// The subtitle is recomputed from mConfig here instead of using data.desc. That
				// way, calling notifyDataSetChanged after a dialog writes the config is enough to
				// show the new value. When getSubTitle returns null or an empty string, only the
				// title is shown.
				String subTitle = getSubTitle(data.id);
				TextView btn = (TextView)v;
				String finalText = "<big><b>" + data.title + "</b></big>";
				if(subTitle != null && subTitle.length() > 0) {
					finalText += "<br/>";
					finalText += "<font color=\"#7f7f7f\">" + subTitle + "</font>";
				}
				btn.setText(Html.fromHtml(finalText));
			}
				break;
			case TEXT: {
				TextView btn = (TextView)v;
				btn.setText(Html.fromHtml("<big><b>"+ data.title + "</b></big><br/><font color=\"#7f7f7f\">" + data.desc + "</font>"));
			}
				break;
			default:
				assert(false);
			}
			
			
			// The ItemData tag is how mItemListener finds which row was tapped. The left indent is
			// density × (layer × 30 + 10): layer 1 at density 2 gives 80 px, and layer 0 gives 20
			// px.
			v.setEnabled(data.enabled);
			v.setTag(data);
			v.setPadding((int) (mMetrics.density * (data.layer * 30 + 10)), v.getPaddingTop(), 0, v.getPaddingBottom());
			return v;
		}

		/**
		 * Changes only the first row with a matching id. The change becomes visible only after
		 * notifyDataSetChanged.
		 */
		private void enableItem(int id, boolean enabled) {
			for(ItemData data:mLstData) {
				if(data.id == id) {
					data.enabled = enabled;
					break;
				}
			}
		}
		
		/**
		 * Stores the second argument as the check state of the first row with the given id, so the
		 * checkbox keeps that state when the row is rebound.
		 */
		private void checkItem(int id, boolean enabled) {
			for(ItemData data:mLstData) {
				if(data.id == id) {
					data.checked = enabled;
					break;
				}
			}
		}
		
		/**
		 * Formats the current config value for a row. Ids not listed return null. A timeout of 0
		 * shows "No Timeout!". For sound, 4 shows "no sound", and any other index is shown
		 * 1-based, so 0 becomes "sound 1".
		 */
		public String getSubTitle(int id) {
			String s = null;
			String SEC = getString(R.string.second);
			switch(id) {
			case R.id.cmd_screenshot_delay:
				s = mConfig.screenshotDelay + SEC;
				break;
			case R.id.cmd_auto_close_timeout:
				s = mConfig.autoCloseTime == 0 ? "No Timeout!" : mConfig.autoCloseTime + SEC;
				break;
			case R.id.cmd_sounds_trigger:
				s = mConfig.captureSound == 4 ? "no sound" : "sound " + (mConfig.captureSound + 1);
				break;
			case R.id.cmd_screenshot_mode:
				s = mConfig.screenshotMode == ScreenshotConfig.SINGLE_MODE ? "single" : "Multi";
				break;
			case R.id.cmd_shot_total_num:
				s = "" + mConfig.totalScreenshotNum;
				break;
			case R.id.cmd_shot_interval:
				s = mConfig.screenshotInterval + SEC;
				break;
			case R.id.cmd_merge_method:
				s = mConfig.mergeMethod == ScreenshotConfig.VERTICAL ? "vertical" : "horizontal";
				break;
			case R.id.cmd_image_format:
				s = mConfig.imageFormat == ScreenshotConfig.PNG ? "PNG" : "JPG";
				break;
			case R.id.cmd_resize_screenshot:
				s = mConfig.imageScale + "%";
				break;
			case R.id.cmd_save_path:
				s = mConfig.imageSavePath; 
				break;
			}
			return s;
		}
		
		/**
		 * Formats raw seek-bar progress while the user drags, so it must use the same scaling as
		 * the OK handlers. For example, timeout progress 3 shows "90 SEC", which matches the
		 * autoCloseTime of 3 × 30 that OK stores.
		 */
		public String getSubTitle(int id, int data) {
			String s = null;
			switch(id) {
			case R.id.cmd_screenshot_delay:
				s = data + " SEC";
				break;
			case R.id.cmd_auto_close_timeout:
				s = data == 0 ? "No Timeout!" : data*30 + " SEC";
				break;
			case R.id.cmd_shot_total_num:
				s = "" + data;
				break;
			case R.id.cmd_shot_interval:
				s = data + " SEC";
				break;
			case R.id.cmd_resize_screenshot:
				s = data + "%";
				break;
			}
			return s;
		}
		
		/**
		 * The shared seek-bar view is inflated for every dropdown, but only the seek-bar cases
		 * place it in their dialog. Seek-bar values are written only on OK. Single-choice lists
		 * write on each selection, so Cancel does not undo a choice.
		 */
		private void processDropdown(final ItemData _data) {
			View v = LayoutInflater.from(EZScreenshotActivity.this).inflate(R.layout.alert_dlg_layout, null);
			final SeekBar seekBar = (SeekBar)v.findViewById(R.id.seekBar1);
			final TextView subTitle = (TextView)v.findViewById(R.id.sub_title);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					subTitle.setText(getSubTitle(_data.id, progress));
				}
			});
			// Shows the stored value first. The listener replaces this text as soon as setProgress
			// changes the bar from 0.
			subTitle.setText(getSubTitle(_data.id));
			
			switch (_data.id) {
			case R.id.cmd_camera_btn_size: {
				View resize_btn = LayoutInflater.from(EZScreenshotActivity.this).inflate(R.layout.alert_dlg_btn_size, null);
				
				final SeekBar adjuster = (SeekBar) resize_btn.findViewById(R.id.seekBar1);
				// The bar runs from 0 to 70 and is offset by 30, giving button sizes 30 to 100.
				// For example, a stored size of 50 starts the bar at 20.
				adjuster.setMax(70);
				adjuster.setProgress(mConfig.cameraBtnSize - 30);
				
				final CameraButton btn = (CameraButton) resize_btn.findViewById(R.id.btn_size);
				btn.changeSize(mConfig.cameraBtnSize);
				
				adjuster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					public void onStopTrackingTouch(SeekBar seekBar) {}
					
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						int size = progress + 30;
						btn.changeSize(size);
					}
				});
				
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).setView(
						resize_btn).setIcon(android.R.drawable.arrow_down_float).setNegativeButton(
						android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
		
							public void onClick(DialogInterface dialog, int which) {
								// Adds the same offset of 30 back, so the stored size stays in the
								// range 30 to 100.
								mConfig.cameraBtnSize = adjuster.getProgress() + 30;
								notifyDataSetChanged();
							}
						}).show();
			}
				break;
			
			case R.id.cmd_screenshot_delay:
				// Delay is set in whole seconds from 0 to 10, and the progress value is stored as
				// is.
				seekBar.setMax(10);
				seekBar.setProgress((int)mConfig.screenshotDelay);
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
						setView(v).setIcon(android.R.drawable.arrow_down_float).setNegativeButton(
						android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
			
							public void onClick(DialogInterface dialog, int which) {
								mConfig.screenshotDelay = seekBar.getProgress();
								notifyDataSetChanged();
							}
						}).show();
				break;
			case R.id.cmd_auto_close_timeout:
				seekBar.setMax(10);
				// The timeout is stored in seconds in steps of 30, so 120 becomes progress 4. The
				// maximum of 10 gives 300 seconds.
				seekBar.setProgress((int)mConfig.autoCloseTime / 30);
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setView(v).setIcon(android.R.drawable.arrow_down_float).setNegativeButton(
				android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
			
							public void onClick(DialogInterface dialog, int which) {
								mConfig.autoCloseTime = seekBar.getProgress() * 30;
								notifyDataSetChanged();
							}
						}).show();
				break;
				
			case R.id.cmd_sounds_trigger:
				// The choice index is stored right away. Indices 0 to 3 play their click sound as
				// a preview, and each player is released when it finishes. Any other index plays
				// nothing. OK and Cancel only close the dialog.
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setIcon(android.R.drawable.arrow_down_float)
				.setSingleChoiceItems(R.array.capture_sound1, mConfig.captureSound, 
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								mConfig.captureSound = which;
								switch (which) {
								case 0: {
									MediaPlayer player = MediaPlayer.create(EZScreenshotActivity.this, R.raw.click1);
									player.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
									player.start();
								}
									break;
								case 1: {
									MediaPlayer player = MediaPlayer.create(EZScreenshotActivity.this, R.raw.click2);
									player.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
									player.start();
								}
									break;
								case 2: {
									MediaPlayer player = MediaPlayer.create(EZScreenshotActivity.this, R.raw.click3);
									player.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
									player.start();
								}
									break;
								case 3: {
									MediaPlayer player = MediaPlayer.create(EZScreenshotActivity.this, R.raw.click4);
									player.setOnCompletionListener(Utils.RELEASE_ON_COMPLETION);
									player.start();
								}
									break;
								default:
									;
								}
								notifyDataSetChanged();
							}
						}) 
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null).show();
				break;
			case R.id.cmd_screenshot_mode:
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setIcon(android.R.drawable.arrow_down_float).setSingleChoiceItems(R.array.screenshot_mode, 
						mConfig.screenshotMode, 
						new DialogInterface.OnClickListener() {
							
							// Switching mode enables or disables the rows that depend on it. The
							// merge method row also needs shouldMerge to be set.
							public void onClick(DialogInterface dialog, int which) {
								mConfig.screenshotMode = which;
								boolean bMulti = which == ScreenshotConfig.MULTI_MODE;
								enableItem(R.id.cmd_shot_total_num, bMulti);
								enableItem(R.id.cmd_shot_interval, bMulti);
								enableItem(R.id.cmd_merge_method, bMulti && mConfig.shouldMerge);
								enableItem(R.id.cmd_merge_trigger, bMulti);
								notifyDataSetChanged();
							}
						}).setNegativeButton(
				android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null).show();
				break;
			case R.id.cmd_shot_total_num:
				// The bar allows 0 to 10, and 0 is raised to 1 on OK. Merging is kept only for 2
				// to 5 shots. For example, choosing 7 disables both merge rows and clears the
				// merge setting and its checkbox.
				seekBar.setMax(10);
				seekBar.setProgress(mConfig.totalScreenshotNum);
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setView(v).setIcon(android.R.drawable.arrow_down_float).setNegativeButton(
				android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
			
									public void onClick(DialogInterface dialog, int which) {
										mConfig.totalScreenshotNum = seekBar.getProgress();
										if(mConfig.totalScreenshotNum < 1) {
											mConfig.totalScreenshotNum = 1;
										}
										if(mConfig.totalScreenshotNum <= 5 && mConfig.totalScreenshotNum > 1) {
											enableItem(R.id.cmd_merge_method, mConfig.shouldMerge);
											enableItem(R.id.cmd_merge_trigger, true);
										}else{
											enableItem(R.id.cmd_merge_method, false);
											enableItem(R.id.cmd_merge_trigger, false);
											
											checkItem(R.id.cmd_merge_trigger, false);
											mConfig.shouldMerge = false;
										}
										notifyDataSetChanged();
									}
						}).show();
				break;
			case R.id.cmd_shot_interval:
				seekBar.setMax(10);
				// The interval is set in whole seconds from 0 to 10.
				seekBar.setProgress((int)mConfig.screenshotInterval);
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setView(v).setIcon(android.R.drawable.arrow_down_float).setNegativeButton(
				android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
			
							public void onClick(DialogInterface dialog, int which) {
								mConfig.screenshotInterval = seekBar.getProgress();
								notifyDataSetChanged();
							}
						}).show();
				break;
			case R.id.cmd_merge_method:
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setIcon(android.R.drawable.arrow_down_float).setSingleChoiceItems(R.array.merge_method, 
						mConfig.mergeMethod, 
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								mConfig.mergeMethod = which;
								notifyDataSetChanged();
							}
						}).setNegativeButton(
				android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null).show();
				break;
			case R.id.cmd_image_format:
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setIcon(android.R.drawable.arrow_down_float).setSingleChoiceItems(R.array.image_format, 
						mConfig.imageFormat, 
						new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								mConfig.imageFormat = which;
								notifyDataSetChanged();
							}
						}).setNegativeButton(
				android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, null).show();
				break;
			case R.id.cmd_resize_screenshot: {
				// The scale is a percentage from 0 to 100 and is stored as chosen.
				seekBar.setMax(100);
				seekBar.setProgress(mConfig.imageScale);
				new AlertDialog.Builder(EZScreenshotActivity.this).setTitle(_data.title).
				setView(v).setIcon(android.R.drawable.arrow_down_float).setNegativeButton(
				android.R.string.cancel, null).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
			
							public void onClick(DialogInterface dialog, int which) {
								mConfig.imageScale = seekBar.getProgress();
								notifyDataSetChanged();
							}
						}).show();
			}
				break;
			case R.id.cmd_save_path: {
				// The chosen folder comes back through changePath, not through a dialog button.
				new FileBrowser(EZScreenshotActivity.this, EZScreenshotActivity.this).show();
			}
				break;
			}
		}
		
		/**
		 * The view has already toggled its check state. This method stores that state in the row
		 * and then in mConfig. Only the toggles that control other rows refresh the list here.
		 */
		private void processToggle(int _id, boolean _checked) {
			checkItem(_id, _checked);
			switch (_id) {
			case R.id.cmd_camera:
				mConfig.hasCameraButton = _checked;
				enableItem(R.id.cmd_camera_btn_size, _checked);
				notifyDataSetChanged();
				break;
			case R.id.cmd_statusbar:
				mConfig.hasStatusBarButton = _checked;
				break;
			case R.id.cmd_shake:
				mConfig.shakeToScreenshot = _checked;
				break;
			case R.id.cmd_hide_countdown:
				mConfig.hasCountDown = _checked;
				break;
			case R.id.cmd_merge_trigger:
				mConfig.shouldMerge = _checked;
				enableItem(R.id.cmd_merge_method, _checked);
				notifyDataSetChanged();
				break;
			case R.id.cmd_hint:
				mConfig.mNeedHint = _checked;
				break;
			}
		}
		
		/**
		 * Opening free draw also finishes this screen. About and tutorial both open the About
		 * activity, each with its own asset page as the URL extra.
		 */
		public void processCmd(int _id) {
			switch (_id) {
			case R.id.cmd_free_draw:
				startActivity(new Intent(EZScreenshotActivity.this, FreeDraw.class));
				finish();
				break;
			case R.id.cmd_about: {
				Intent intent = new Intent(EZScreenshotActivity.this, About.class);
				intent.putExtra(About.URL, "file:///android_asset/about.html");
				startActivity(intent);
			}
				break;
			case R.id.cmd_tutorial: {
				Intent intent = new Intent(EZScreenshotActivity.this, About.class);
				intent.putExtra(About.URL, "file:///android_asset/tutorial.html");
				startActivity(intent);
			}
				break;
			}
		}
	}
	
	/**
	 * Finds the row from the tag set in getView. GROUP rows never arrive here because isEnabled
	 * rejects them.
	 */
	public AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			ItemData data = (ItemData)view.getTag();
			switch(data.type) {
			case SettingListAdapter.CHECK_TEXT: {
				CheckedTextView ctv = (CheckedTextView) view;
				// The view is toggled first so that isChecked returns the new state passed to
				// processToggle.
				ctv.toggle();
				mAdapter.processToggle(data.id, ctv.isChecked());
			}
				break;
			case SettingListAdapter.SPINNER:
				mAdapter.processDropdown(data);
				break;
			case SettingListAdapter.TEXT:
				mAdapter.processCmd(data.id);
				break;
			default:
				;
			}
		}
		
	};
	
	SettingListAdapter mAdapter = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // mConfig is loaded before checkSdcard because the failure path calls deactivate, which
        // writes mConfig. It must also be loaded before the adapter, which reads it.
        super.onCreate(savedInstanceState);
        Utils.setTimeout(this, 0);
        mConfig = ScreenshotConfig.sharedScreenConfig(this);
        
        
        // With no usable card the activity is already finishing, so the layout and list are never
        // set up.
        if(!checkSdcard()) {
        	return ;
        }
        Screenshotter.runRootCommand("");
        
        setContentView(R.layout.main);
        
        mActivate = (ImageButton) findViewById(R.id.btn_activate);
        mAdapter = new SettingListAdapter(this);
        setListAdapter(mAdapter);
        getListView().setOnItemClickListener(mItemListener);
        getListView().setDrawingCacheBackgroundColor(0);
        // getView reads these metrics for the row indent, so they are filled in before the list is
        // first drawn.
        mMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        
        // The button image shows the action the next tap will perform, based on whether the tool
        // is active now.
        mActivate.setImageResource(mConfig.mIsActive ? R.drawable.deactivate : R.drawable.activate);
        Screenshotter.init(this);
        // Posted through the button's view, so auth runs on the UI thread one second after
        // onCreate.
        mActivate.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Screenshotter.auth(EZScreenshotActivity.this);
			}
		}, 1000);
    }
	
	/**
	 * The card path must exist, be a directory and be writable. Otherwise the user gets a toast,
	 * the services are stopped and the activity finishes. The caller must return as soon as this
	 * gives false.
	 */
	boolean checkSdcard() {
		File f = new File("/mnt/sdcard");
		if(!f.exists() || !f.isDirectory() || !f.canWrite()) {
			Toast.makeText(this, "SD Card not available!", Toast.LENGTH_LONG).show();
			deactivate();
			finish();
			return false; 
		}
		return true;
	}
	/**
	 * Stops all three services and clears the notifications, then restarts only the services that
	 * both the active flag and their own setting allow.
	 */
	void resetServices() {
		stopService(new Intent(this, TakePhoto.class));
		stopService(new Intent(this, HUD.class));
		stopService(new Intent(this, TakePhotoService.class));
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		
		Screenshotter.uninit(this);
		
		if(mConfig.mIsActive) {
			if(mConfig.hasCameraButton && mConfig.mIsActive) {
	        	startService(new Intent(this, HUD.class));
	        }
			if(mConfig.shakeToScreenshot && mConfig.mIsActive) {
				startService(new Intent(this, TakePhotoService.class));
			}
		}
        
		if (mConfig.hasStatusBarButton && mConfig.mIsActive) {
			Intent i = new Intent(this, TakePhoto.class);
			// Tapping the notification starts the TakePhoto service. FLAG_NO_CLEAR keeps the
			// notification through clear-all, and id 0 makes a later notify replace it rather than
			// add a second one.
			final PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
			Notification notification = new Notification(R.drawable.camera_icon, null, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.notif), pi);
			nm.notify(0, notification);
		}
	}
	
	/**
	 * The only place in this file where config edits are saved.
	 */
	public void onPause() {
    	mConfig.save(this);
        super.onPause();
    }
	
	@Override
	public void onDestroy() {
		Screenshotter.uninit(this);
		super.onDestroy();
	}
	
	/**
	 * Stops every service and notification and clears the active flag. The flag is saved in
	 * onPause and not here.
	 */
	public void deactivate() {
		stopService(new Intent(this, HUD.class));
		stopService(new Intent(this, TakePhotoService.class));
		stopService(new Intent(this, TakePhoto.class));
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancelAll();
		mConfig.mIsActive = false;
	}
	
	/**
	 * Sets the flag before starting any services. The final finish leads to onPause, which saves
	 * the new mIsActive.
	 */
	public void activate() {
		mConfig.mIsActive = true;
		if(mConfig.hasCameraButton) {
			startService(new Intent(this, HUD.class));
		}
		if(mConfig.shakeToScreenshot) {
			startService(new Intent(this, TakePhotoService.class));
		}
		if(mConfig.hasStatusBarButton) {
			Intent i = new Intent(this, TakePhoto.class);
			final PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.camera_icon, null, System.currentTimeMillis());
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.notif), pi);
			nm.notify(0, notification);
		}
		Utils.setTimeout(this, mConfig.autoCloseTime);
		finish();
	}
	
    /**
     * Toggles between activating and deactivating. The image is updated even after activate has
     * called finish.
     */
    public void activate(View v) {
    	if(!mConfig.mIsActive) {
    		activate();
    	}else {
    		deactivate();
    	}
    	
        mActivate.setImageResource(mConfig.mIsActive ? R.drawable.deactivate : R.drawable.activate);
    }

	/**
	 * A null path is ignored. Refreshing the adapter makes the save-path row re-read imageSavePath
	 * through getSubTitle.
	 */
	public void changePath(String fullPath) {
		if(fullPath != null) {
			mConfig.imageSavePath = fullPath;
			mAdapter.notifyDataSetChanged();
		}
	}
}
