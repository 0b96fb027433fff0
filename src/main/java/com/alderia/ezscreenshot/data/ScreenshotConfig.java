/*
 * Holds the app's screenshot and capture settings in one shared instance, loaded lazily from a
 * private SharedPreferences file named ScreenshotConfig and written back by save.
 * sharedScreenConfig fills the cache on its first call and returns that same object afterwards.
 * Field changes are therefore seen by every holder, but they persist only after save. The class is
 * also Parcelable: writeToParcel and CREATOR move the fields through a Parcel in one fixed order,
 * which yields a separate copy.
 */
package com.alderia.ezscreenshot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

public class ScreenshotConfig implements Parcelable {
	/**
	 * These int codes are stored as-is in imageFormat, screenshotMode and mergeMethod and in
	 * preferences, so changing a value reinterprets settings that are already saved.
	 */
	public static final int PNG = 0;
	public static final int JPG = 1;
	public static final int SINGLE_MODE = 0;
	public static final int MULTI_MODE = 1;
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	/**
	 * Preference key for mTotalUse.
	 */
	public static final String TOTAL_USE = "com.alderia.ezscreenshot.total_use";
	
	/**
	 * Constant keys for SharedPreference
	 */
	public static String CAMERA_BTN = "camera_btn";
	/**
	 * loadFromPreferences and save both use each key, so renaming one makes the stored value
	 * unreachable and the default returns.
	 */
	public static String STATUS_BAR_BTN = "status_bar_btn";
	public static String SHAKE = "shake";
	public static String CAMERA_BTN_SIZE = "camera_btn_size";
	public static String SHOT_DELAY = "shot_delay";
	public static String AUTO_CLOSE_DELAY = "auto_close_delay";
	public static String HAS_COUNT_DOWN = "has_count_down";
	public static String SOUND = "sound";
	public static String SHOT_MODE = "shot_mode";
	public static String TOTAL_SHOT_NUM = "total_shot_num";
	public static String SHOT_INTERVAL = "shot_interval";
	public static String SHOULD_MERGE = "should_merge";
	public static String MERGE_METHOD = "merge_method";
	public static String IMAGE_FMT = "image_fmt";
	public static String IMAGE_SCALE = "image_scale";
	public static String SAVE_PATH = "save_path";
	public static String ACTIVE = "active";
	public static String HINT="hint";
	
	public boolean hasCameraButton;
	public boolean hasStatusBarButton;
	public boolean shakeToScreenshot;
	public int cameraBtnSize;
	public long screenshotDelay;
	public long autoCloseTime;
	public boolean hasCountDown;
	public int captureSound;

	/** single shot or multiple shots */
	public int screenshotMode;

	/** The total shots number of multiple screenshots */
	public int totalScreenshotNum;

	/** The interval time between multiple screenshots */
	public long screenshotInterval;

	/** the default value for totalMergedNum is 5 */
	public int totalMergedNum = 5;


	public boolean shouldMerge;

	/** either vertical or horizontal */
	public int mergeMethod;

	/** png or jpg */
	public int imageFormat;

	/** scale the bitmap retrieved before save to file */
	public int imageScale;
	public String imageSavePath;
	
	
	/**
	 * Cached singleton; null until the first sharedScreenConfig call.
	 */
	private static ScreenshotConfig s_config = null;
	
	/** Is the current device rooted? True for yes */
	public boolean mBeRooted;
	
	public int mTotalUse;
	public boolean mIsActive = false;
	public boolean mNeedHint = true;
	
	/**
	 * The sharedscreenconfig method should be used to get config instance
	 */
	private ScreenshotConfig(){
		if (s_config != null){
			new Exception("there should be only one Global configuration instance. Use sharedScreenConfig insted");
		}
	}
	
	/**
	 * Only the first call uses its Context, to load preferences; later calls return the cached
	 * object whatever context is passed.
	 */
	public static ScreenshotConfig sharedScreenConfig(Context c){
		if (s_config == null){
			s_config = loadFromPreferences(c);
		}
		
		return s_config;
	}
	
	private static ScreenshotConfig loadFromPreferences(Context c){
		SharedPreferences pref = c.getSharedPreferences("ScreenshotConfig", Context.MODE_PRIVATE);
		ScreenshotConfig config = new ScreenshotConfig();
		// Each missing key falls back to its default. On a first run the status bar button and
		// countdown are on, the delay is 5, the interval is 3, merging is horizontal, the format
		// is PNG and the scale is 100.
		config.hasCameraButton = pref.getBoolean(CAMERA_BTN,false);
		config.hasStatusBarButton = pref.getBoolean(STATUS_BAR_BTN,true);
		config.shakeToScreenshot = pref.getBoolean(SHAKE,false);
		config.cameraBtnSize = pref.getInt(CAMERA_BTN_SIZE, 100);
		// A key must always be stored with one type; calling getLong on a key that was written
		// with putInt throws ClassCastException.
		config.screenshotDelay = pref.getLong(SHOT_DELAY, 5);
		config.autoCloseTime = pref.getLong(AUTO_CLOSE_DELAY, 0);
		config.hasCountDown = pref.getBoolean(HAS_COUNT_DOWN,true);
		config.captureSound = pref.getInt(SOUND,0);
		config.screenshotMode = pref.getInt(SHOT_MODE,SINGLE_MODE);
		config.totalScreenshotNum = pref.getInt(TOTAL_SHOT_NUM,1);
		config.screenshotInterval = pref.getLong(SHOT_INTERVAL, 3);
		config.shouldMerge = pref.getBoolean(SHOULD_MERGE, false);
		config.mergeMethod = pref.getInt(MERGE_METHOD,HORIZONTAL);
		config.imageFormat = pref.getInt(IMAGE_FMT, PNG);
		config.imageScale = pref.getInt(IMAGE_SCALE, 100);
		
		config.imageSavePath = pref.getString(SAVE_PATH, "/mnt/sdcard/SampleVendor/ScreenshotandDraw");
		config.mTotalUse = pref.getInt(TOTAL_USE, 0);
		config.mIsActive = pref.getBoolean(ACTIVE, false);
		config.mNeedHint = pref.getBoolean(HINT, true);

		// totalMergedNum and mBeRooted are not read here, so they keep their initial values, 5 and
		// false.
		return config;
	}
	
	
	
	public void save(Context c){
		SharedPreferences pref = c.getSharedPreferences("ScreenshotConfig", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(CAMERA_BTN, hasCameraButton);
		editor.putBoolean(STATUS_BAR_BTN, hasStatusBarButton);
		editor.putBoolean(SHAKE,shakeToScreenshot);
		editor.putInt(CAMERA_BTN_SIZE,cameraBtnSize);
		editor.putLong(SHOT_DELAY, screenshotDelay);
		editor.putLong(AUTO_CLOSE_DELAY, autoCloseTime);
		editor.putBoolean(HAS_COUNT_DOWN, hasCountDown);
		editor.putInt(SOUND, captureSound);
		editor.putInt(SHOT_MODE,screenshotMode);
		editor.putInt(TOTAL_SHOT_NUM,totalScreenshotNum);
		editor.putLong(SHOT_INTERVAL,screenshotInterval);
		editor.putBoolean(SHOULD_MERGE,shouldMerge);
		editor.putInt(MERGE_METHOD,mergeMethod);
		editor.putInt(IMAGE_FMT, imageFormat);
		editor.putInt(IMAGE_SCALE,imageScale);
		editor.putString(SAVE_PATH, imageSavePath);
		editor.putInt(TOTAL_USE, mTotalUse);
		editor.putBoolean(ACTIVE, mIsActive);
		editor.putBoolean(HINT, mNeedHint);
		// commit writes synchronously, so the values are on disk when save returns.
		editor.commit();
	}
	
	/**
	 * Rebuilds a config through the private constructor, reading values in exactly the order
	 * writeToParcel wrote them; one shifted read misaligns every later field.
	 */
	public static final Parcelable.Creator<ScreenshotConfig> CREATOR = new Parcelable.Creator<ScreenshotConfig>(){

		@Override
		public ScreenshotConfig createFromParcel(Parcel source) {
			ScreenshotConfig config = new ScreenshotConfig();
			// Booleans arrive as ints; only 1 reads as true.
			config.hasCameraButton = (source.readInt() == 1);
			config.hasStatusBarButton = (source.readInt() == 1);
			config.shakeToScreenshot = (source.readInt() == 1);
			config.cameraBtnSize = source.readInt();
			config.screenshotDelay = source.readLong();
			config.autoCloseTime = source.readLong();
			config.hasCountDown = (source.readInt() == 1);
			config.captureSound = source.readInt();
			config.screenshotMode = source.readInt();
			config.totalScreenshotNum = source.readInt();
			config.screenshotInterval = source.readLong();
			// totalMergedNum travels through the parcel even though preferences do not store it.
			config.totalMergedNum = source.readInt();
			config.shouldMerge = (source.readInt() == 1);
			config.mergeMethod = source.readInt();
			config.imageFormat = source.readInt();
			config.imageScale = source.readInt();
			config.imageSavePath = source.readString();
			config.mTotalUse = source.readInt();
			return config;
		}

		@Override
		public ScreenshotConfig[] newArray(int size) {
			return new ScreenshotConfig[size];
		}
		
	};

	@Override
	public int describeContents() {
		// 0: the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must mirror createFromParcel; booleans go out as 1 or 0.
		dest.writeInt(hasCameraButton ? 1 : 0);
		dest.writeInt(hasStatusBarButton ? 1 : 0);
		dest.writeInt(shakeToScreenshot ? 1 : 0);
		dest.writeInt(cameraBtnSize);
		dest.writeLong(screenshotDelay);
		dest.writeLong(autoCloseTime);
		dest.writeInt(hasCountDown ? 1 : 0);
		dest.writeInt(captureSound);
		dest.writeInt(screenshotMode);
		dest.writeInt(totalScreenshotNum);
		dest.writeLong(screenshotInterval);
		dest.writeInt(totalMergedNum);
		dest.writeInt(shouldMerge ? 1 : 0);
		dest.writeInt(mergeMethod);
		dest.writeInt(imageFormat);
		dest.writeInt(imageScale);
		// writeString also accepts a null path, which readString restores as null.
		dest.writeString(imageSavePath);
		dest.writeInt(mTotalUse);
	}
}
