/*
 * Lets the user draw on, crop and share screenshots. On start it stops the capture services and
 * reads photo paths from the launching intent, or a single content URI for a view action. It lays
 * the photos out on a virtual canvas that can be larger than the screen, measuring them with
 * bounds-only decodes, and decodes each image only when it nears the visible window. Touches on
 * the PaintBoard go to the current DrawingMethod, whose MethodConfig is edited in a settings
 * fragment and also carries the viewport offset (x, y) in screen-size units. Saving renders the
 * board to a JPG or PNG file; sharing also inserts it into MediaStore. Leaving restarts the
 * services the screenshot config enables.
 */
package com.alderia.ezscreenshot;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.data.ScreenshotConfig;
import com.alderia.ezscreenshot.drawing.MyDrawable;
import com.alderia.ezscreenshot.drawing.PaintBoard;
import com.alderia.ezscreenshot.drawingmethod.Crop;
import com.alderia.ezscreenshot.drawingmethod.DrawLine;
import com.alderia.ezscreenshot.drawingmethod.DrawNothingButMove;
import com.alderia.ezscreenshot.drawingmethod.DrawPolyline;
import com.alderia.ezscreenshot.drawingmethod.DrawRectangle;
import com.alderia.ezscreenshot.drawingmethod.DrawText;
import com.alderia.ezscreenshot.drawingmethod.DrawingMethod;
import com.alderia.ezscreenshot.drawingmethod.MethodConfig;
import com.alderia.ezscreenshot.fragments.LineSetting;
import com.alderia.ezscreenshot.fragments.MethodSetting;
import com.alderia.ezscreenshot.fragments.RectangleSetting;
import com.alderia.ezscreenshot.fragments.TextSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The activity is its own listener for menu clicks, board touches, slide animations, setting
 * confirm and cancel, crop results and moves. The drawing, crop and move tools report back through
 * those methods.
 */
public class FreeDraw extends FragmentActivity implements View.OnClickListener, Animation.AnimationListener,
        View.OnTouchListener, MethodSetting.SettingConfirmListener, Crop.CropListener,
        DrawNothingButMove.PhotoMoveHandler {
    private static final String TAG = "FreeDraw";
    /**
     * Both popups are built lazily and hold their state across toggles. mBottomMenu is the bottom
     * menu; mMethod is the tool bar shown just above it.
     */
    PopupWindow mBottomMenu, mMethod;

    DisplayMetrics mMetrics;

    PaintBoard mPb = null;

    /**
     * mSettings hosts the settings fragment and mMiddle holds the md_ buttons that pick the first
     * action.
     */
    View mSettings, mBlank, mMiddle;

    ScreenshotConfig mSscCfg;

    /**
     * Target layout for the board after a slide animation ends, because a TranslateAnimation alone
     * does not move the view.
     */
    AnimParams animParams = new AnimParams();

    /**
     * Current tool settings, shared by reference with the current method and setting. Its x and y
     * are the viewport offset in screen widths and heights, not pixels.
     */
    MethodConfig mConfig;

    /**
     * Touches reach the drawing method only while this is true. It is set after a middle-menu
     * choice, when no images exist, or on restore when the middle menu was hidden.
     */
    boolean mInited = false;

    /**
     * Snapshot of mConfig taken before a tool or setting changes it, so that onCancel can restore
     * it.
     */
    MethodConfig mTempConfig;

    MethodSetting mCurrentSetting;

    DrawingMethod mCurrentMethod;

    /**
     * True while the board is slid aside to show the settings panel. Touches and menu buttons are
     * ignored in that state.
     */
    private boolean mbAnimated = false;

    /**
     * True while the settings panel fills the screen and the board is hidden. This happens for the
     * text tool.
     */
    private boolean mbTotalToggle = false;

    boolean isViewAction = false;

    /**
     * Set by onOK or onCancel so that the bottom menu comes back only after the slide-back
     * animation finishes.
     */
    boolean mbShowMenu = false;

    /**
     * Layout of the bottom menu: the full drawing menu or the save, trash and share menu. It stays
     * -1 until chosen; showMenu then falls back to the drawing menu.
     */
    private int mMenuRes = -1;

    ArrayList<String> mPhotos;

    ProgressDialog mProgress;

    /**
     * Carried through saved instance state along with mOutFile.
     */
    int mOutCnt;

    /**
     * Base file name for every save of this session, so repeated saves overwrite the same file and
     * crops add a "Cropped" suffix.
     */
    String mOutFile;

    /**
     * One entry per input image, giving its place on the canvas and its decoded drawable, if
     * loaded.
     */
    ArrayList<MergeBmp> mMergeBmps;

    /**
     * Size of the virtual canvas in pixels, starting at 0,0. After initBoundsWithFiles it is at
     * least one screen in each direction.
     */
    private Rect mMovableBounds;

    /**
     * Pairs a source path with its pixel bounds on the canvas. draw stays null until the image is
     * decoded and is set back to null when the image is released.
     */
    private class MergeBmp {
        String path;

        Rect bounds;

        MyDrawable draw;
    }

    @Override
    public void onCreate(Bundle b) {
        // Capture services and their notifications are stopped while editing. onDestroy starts
        // them again according to the config.
        super.onCreate(b);
        stopService(new Intent(this, TakePhoto.class));
        stopService(new Intent(this, HUD.class));
        stopService(new Intent(this, TakePhotoService.class));

        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();
        setContentView(R.layout.free_draw);
        mPb = (PaintBoard)findViewById(R.id.pb);
        mPb.setOnTouchListener(this);
        mSettings = findViewById(R.id.frm);
        mBlank = findViewById(R.id.blank);
        mMiddle = findViewById(R.id.middle);
        mMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(mMetrics);

        // Handles the middle-menu buttons. After any choice the middle menu hides and drawing is
        // enabled.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(v);
                mMiddle.setVisibility(View.INVISIBLE);
                mInited = true;
            }
        };

        // The default config is built first, so restored or stored values can overwrite single
        // fields.
        mConfig = new MethodConfig.Builder().build();
        // The restore keys must match those written in onSaveInstanceState. A missing color
        // becomes 0, while the other fields keep the builder defaults.
        if (b != null) {
            boolean middle = b.getBoolean("middle_menu", true);
            mMiddle.setVisibility(middle ? View.VISIBLE : View.INVISIBLE);
            mPb.restore(b);
            mMenuRes = b.getInt("res_id", R.layout.free_draw_menu);
            mConfig.color = b.getInt("color", 0);
            mConfig.fill_color = b.getInt("fill_color", mConfig.fill_color);
            mConfig.style = b.getInt("style", mConfig.style);
            mConfig.line_width = b.getInt("line_width", mConfig.line_width);
            mConfig.text = b.getString("text");
            mConfig.bFill = b.getBoolean("bFill", mConfig.bFill);
            mConfig.bStroke = b.getBoolean("bStroke", mConfig.bStroke);
            // Flag -1 is written when no method was active. getMethod and getSetting then decide
            // what to return.
            int flag = b.getInt("method", -1);
            mOutFile = b.getString("out_file");
            mOutCnt = b.getInt("out_cnt", 1);
            mCurrentMethod = DrawingMethod.getMethod(flag, mConfig, this);
            mCurrentSetting = MethodSetting.getSetting(flag, mConfig);
            // If the middle menu was hidden on save, the user had already chosen an action, so
            // drawing stays enabled.
            mInited = !middle;
        } else {
            // A fresh start uses the freehand tool with line settings. It takes colors and widths
            // from the stored preferences and a new random output name.
            mCurrentMethod = new DrawPolyline(mConfig);
            mCurrentSetting = new LineSetting(mConfig);
            loadPrefs();
            mOutFile = "" + Math.abs(UUID.randomUUID().hashCode());
            mOutCnt = 1;
        }
        switchFragment(mCurrentSetting);

        findViewById(R.id.md_draw).setOnClickListener(listener);
        findViewById(R.id.md_crop).setOnClickListener(listener);
        findViewById(R.id.md_save).setOnClickListener(listener);
        findViewById(R.id.md_share).setOnClickListener(listener);
        findViewById(R.id.md_trash).setOnClickListener(listener);

        // A view intent carries one content URI, which is later decoded through the content
        // resolver. Other launches carry file paths in the TakePhoto extra.
        if (getIntent() != null) {
            Intent i = getIntent();
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                isViewAction = true;
                if (i.getData() != null) {
                    mPhotos = new ArrayList<String>();
                    mPhotos.add(i.getDataString());
                }
            } else {
                isViewAction = false;
                if (i.getExtras() != null) {
                    Bundle extras = i.getExtras();
                    if (extras.containsKey(TakePhoto.EXTRA_PHOTOS)) {
                        mPhotos = extras.getStringArrayList(TakePhoto.EXTRA_PHOTOS);
                    }
                }
            }
        }

        // With no photos there is nothing to choose in the middle menu. The code goes straight to
        // the drawing menu on a blank, screen-sized board.
        if (mPhotos == null) {
            mMiddle.setVisibility(View.INVISIBLE);
            mMenuRes = R.layout.free_draw_menu;
            delayShowMenu();
        } else if (mInited) {
            // recreated with the middle menu hidden: the saved menu shows again
            delayShowMenu();
        }

        mSscCfg = ScreenshotConfig.sharedScreenConfig(this);
        // The fill flag is set only for JPG output, which cannot store transparency.
        mPb.setNeedFill(mSscCfg.imageFormat == ScreenshotConfig.JPG);
        // Order matters. The bounds must exist before the board is sized to the canvas and before
        // any bitmap is loaded. Loading with the whole canvas as the window decodes every image
        // once; the delayed pass then releases those far from the screen.
        initBoundsWithFiles(mPhotos);
        mPb.init(mMovableBounds.width(), mMovableBounds.height());
        loadBmpWithRect(mMovableBounds);

        delayInitBounds();

        // Not cancelable. It is dismissed only by delayInitBounds once the board is attached.
        mProgress = ProgressDialog.show(this, "Please Wait...", null, true, false);
    }

    private void delayInitBounds() {
        // Re-posts itself every 500 ms until the board has a window token. It then loads images
        // for a screen-sized window centered on the canvas, which matches the centered offset set
        // in initBoundsWithFiles. For example, with a 1080x3840 canvas and a 1080x1920 screen the
        // window is (0,960,1080,2880).
        mMiddle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPb.getWindowToken() != null) {
                    Rect r = new Rect((mMovableBounds.width() - mMetrics.widthPixels) / 2,
                            (mMovableBounds.height() - mMetrics.heightPixels) / 2,
                            (mMovableBounds.width() + mMetrics.widthPixels) / 2, (mMovableBounds.height() + mMetrics.heightPixels) / 2);
                    loadBmpWithRect(r);
                    mPb.allocTemp();
                    mProgress.dismiss();
                } else {
                    delayInitBounds();
                }

            }
        }, 500);
    }

    private void delayShowMenu() {
        // A popup can only be shown once the board is attached to a window, so this polls once a
        // second. It stops once a menu exists. A failure while showing the menu closes the
        // activity.
        mMiddle.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBottomMenu == null) {
                    if (mPb.getWindowToken() != null) {
                        try {
                            showMenu(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    } else {
                        delayShowMenu();
                    }
                }
            }
        }, 1000);
    }

    private void switchFragment(MethodSetting frag) {
        // Crop and move tools have no setting, and passing null leaves the previous fragment in
        // place.
        if (frag != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frm, frag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    /**
     * Forwards a view click to the active setting fragment. It does nothing when the active tool
     * has no setting.
     */
    public void changeXferMode(View v) {
        if (mCurrentSetting != null) {
            mCurrentSetting.changeXferMode(v);
        }
    }

    @Override
    public void onBackPressed() {
        // A first back from drawing returns to the middle menu, dismisses the popups and clears
        // the tool, so touches stop drawing. A back from the middle menu asks to save and quit.
        if (mMiddle.getVisibility() == View.INVISIBLE) {
            mMiddle.setVisibility(View.VISIBLE);
            mPb.cancelTemp();
            mInited = false;
            if (mMethod != null) {
                mMethod.dismiss();
            }
            if (mBottomMenu != null) {
                mBottomMenu.dismiss();
            }
            mCurrentSetting = null;
            mCurrentMethod = null;
        } else {
            String message = "Quit will save your screenshot to " + getSavePath() + " automatically.Are you sure to exit?";
            new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Saves the whole board, then deletes the source captures before finishing.
                    // removeImages leaves view-action URIs alone.
                    mCurrentSetting = null;
                    mCurrentMethod = null;
                    saveImage(mPb.toBitmap(), false);
                    removeImages();
                    FreeDraw.super.onBackPressed();
                }
            }).setNegativeButton(android.R.string.cancel, null).setMessage(message)
                    .setTitle(android.R.string.dialog_alert_title).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    @Override
    public void onOK(MethodConfig c) {
        // Copies the config so later edits in the fragment do not leak in. The setting and method
        // then get the copy.
        mConfig = c.copy();
        mPb.setPaint(mConfig.style);
        if (mCurrentSetting != null) {
            mCurrentSetting.updateConfig(mConfig);
        }
        if (mCurrentMethod != null) {
            mCurrentMethod.updateConfig(mConfig);
        }
        // Closes whichever settings view is open. For a slide, the menu is shown again in
        // onAnimationEnd through mbShowMenu.
        if (mbTotalToggle) {
            toggleTotal();
            showMenu(false);
        }
        if (mbAnimated) {
            mbShowMenu = true;
            toggleList();
        }
    }

    @Override
    public void onCancel(MethodConfig c) {
        if (mbTotalToggle) {
            toggleTotal();
            showMenu(false);
        }
        if (mbAnimated) {
            mbShowMenu = true;
            toggleList();
        }
        // Restores the snapshot taken when the tool or setting was opened, after the panel starts
        // closing.
        mConfig = mTempConfig.copy();
        if (mCurrentSetting != null) {
            mCurrentSetting.updateConfig(mConfig);
        }
        if (mCurrentMethod != null) {
            mCurrentMethod.updateConfig(mConfig);
        }
    }

    private void removeImages() {
        // Only capture files this app was given are deleted. For a view action the single entry is
        // a URI string, so it is not treated as a file path.
        if ((mPhotos != null) && (isViewAction == false)) {
            for (String path : mPhotos) {
                if ((path != null) && (path.length() != 0)) {
                    File file_in = new File(path);
                    if ((file_in != null) && (file_in.exists())) {
                        file_in.delete();
                    }
                }
            }
            mPhotos.clear();
            mPhotos = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mMethod != null) {
            mMethod.dismiss();
        }
        if (mBottomMenu != null) {
            mBottomMenu.dismiss();
        }
        mPb.destroy();
        // Each service starts only if its config flag and mIsActive are both set.
        if (mSscCfg.mIsActive) {
            if (mSscCfg.hasCameraButton && mSscCfg.mIsActive) {
                startService(new Intent(this, HUD.class));
            }
            if (mSscCfg.shakeToScreenshot && mSscCfg.mIsActive) {
                startService(new Intent(this, TakePhotoService.class));
            }

        }
        // Puts back the ongoing status-bar shortcut that onCreate cancelled. It cannot be swiped
        // away, and tapping it starts the TakePhoto service.
        if (mSscCfg.hasStatusBarButton && mSscCfg.mIsActive) {
            Intent intent = new Intent(this, TakePhoto.class);
            PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.camera_icon, null, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.setLatestEventInfo(this, getString(R.string.app_name), getString(R.string.notif), pi);
            nm.notify(0, notification);
        }
        // Arms the auto-close timer with the configured time.
        Utils.setTimeout(this, mSscCfg.autoCloseTime);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the reads in onCreate. The method is stored as its flag, with -1
        // when no tool is active.
        outState.putBoolean("middle_menu", mMiddle.getVisibility() == View.VISIBLE);
        outState.putInt("res_id", mMenuRes);
        if (mConfig != null) {
            outState.putInt("color", mConfig.color);
            outState.putInt("fill_color", mConfig.fill_color);
            outState.putInt("style", mConfig.style);
            outState.putInt("line_width", mConfig.line_width);
            outState.putString("text", mConfig.text);
            outState.putFloat("x", mConfig.x);
            outState.putFloat("y", mConfig.y);
            outState.putBoolean("bFill", mConfig.bFill);
            outState.putBoolean("bStroke", mConfig.bStroke);
            outState.putInt("method", mCurrentMethod != null ? DrawingMethod.getMethodFlag(mCurrentMethod) : -1);
        }
        outState.putString("out_file", mOutFile);
        outState.putInt("out_cnt", mOutCnt);
        mPb.save(outState);
    }

    @Override
    public void onPause() {
        // Tool settings are stored on every pause, so a fresh start reuses the last color, width
        // and style.
        savePrefs();
        super.onPause();
    }

    private void savePrefs() {
        // These keys differ from the instance-state keys and must match those read in loadPrefs.
        SharedPreferences.Editor editor = getSharedPreferences("FreeDraw", MODE_PRIVATE).edit();
        editor.putInt("color", mConfig.color);
        editor.putInt("fillcolor", mConfig.fill_color);
        editor.putInt("width", mConfig.line_width);
        editor.putInt("style", mConfig.style);
        editor.putBoolean("fill", mConfig.bFill);
        editor.putBoolean("stroke", mConfig.bStroke);
        editor.commit();
    }

    private void loadPrefs() {
        SharedPreferences prefs = getSharedPreferences("FreeDraw", MODE_PRIVATE);
        // Defaults for a first run are black stroke, transparent fill, width 10, and both fill and
        // stroke on.
        mConfig.color = prefs.getInt("color", Color.BLACK);
        mConfig.fill_color = prefs.getInt("fillcolor", Color.TRANSPARENT);
        mConfig.line_width = prefs.getInt("width", 10);
        mConfig.style = prefs.getInt("style", 18);
        mConfig.bFill = prefs.getBoolean("fill", true);
        mConfig.bStroke = prefs.getBoolean("stroke", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Comes back with the board shown and both settings views closed. The flags are reset to
        // match, so menus and touches work again.
        mbTotalToggle = false;
        mbAnimated = false;
        mPb.setVisibility(View.VISIBLE);
        mBlank.setVisibility(View.VISIBLE);
        mSettings.setVisibility(View.INVISIBLE);
        if ((mCurrentSetting != null) && (mCurrentMethod != null)) {
            mCurrentSetting.updateConfig(mConfig);
            mCurrentMethod.updateConfig(mConfig);
        }
        Log.d(TAG, "resume");
    }

    private void toggleMethodBar() {
        // Built once at full screen width and 100 px tall. It is placed directly above the bottom
        // menu using that menu's height, so the bottom menu must exist first.
        if (mMethod == null) {
            View v = LayoutInflater.from(this).inflate(R.layout.free_draw_method, null);
            mMethod = new PopupWindow(v, getWindowManager().getDefaultDisplay().getWidth(), 100);
            v.findViewById(R.id.mtd_manmove).setOnClickListener(this);
            v.findViewById(R.id.mtd_line).setOnClickListener(this);
            v.findViewById(R.id.mtd_rectangle).setOnClickListener(this);
            v.findViewById(R.id.mtd_free).setOnClickListener(this);
            v.findViewById(R.id.mtd_text).setOnClickListener(this);
            v.findViewById(R.id.mtd_crop).setOnClickListener(this);
        }
        if (mMethod.isShowing()) {
            mMethod.dismiss();
        } else {
            mMethod.showAtLocation(mPb, Gravity.BOTTOM, 0, mBottomMenu.getHeight());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // The menu key toggles the bottom menu unless a settings view is open. The key is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!mbTotalToggle && !mbAnimated) {
                showMenu(false);
            }
            bRet = true;
        } else {
            bRet = super.onKeyUp(keyCode, event);
        }
        return bRet;
    }

    public void showMenu(boolean bForce) {
        // The popup is rebuilt only when it is missing or bForce is set, for example after
        // mMenuRes changes. Otherwise the call just toggles it, and hiding it also hides the tool
        // bar.
        if (mMenuRes == -1) {
            mMenuRes = R.layout.free_draw_menu;
        }
        if ((mBottomMenu == null) || bForce) {
            if (mBottomMenu != null) {
                mBottomMenu.dismiss();
            }
            View v = LayoutInflater.from(this).inflate(mMenuRes, null);
            mBottomMenu = new PopupWindow(v, getWindowManager().getDefaultDisplay().getWidth(), 80);
            // The two layouts have different buttons, so listeners are attached according to which
            // one was inflated.
            if (R.layout.free_draw_menu == mMenuRes) {
                v.findViewById(R.id.bm_method).setOnClickListener(this);
                v.findViewById(R.id.bm_setting).setOnClickListener(this);
                v.findViewById(R.id.bm_redo).setOnClickListener(this);
                v.findViewById(R.id.bm_undo).setOnClickListener(this);
                v.findViewById(R.id.bm_rotate).setOnClickListener(this);
                v.findViewById(R.id.bm_share).setOnClickListener(this);
            } else {
                v.findViewById(R.id.bm_save2).setOnClickListener(this);
                v.findViewById(R.id.bm_trash2).setOnClickListener(this);
                v.findViewById(R.id.bm_share2).setOnClickListener(this);
            }
        }
        if (mBottomMenu.isShowing()) {
            if (mMethod != null) {
                mMethod.dismiss();
            }
            mBottomMenu.dismiss();
        } else {
            mBottomMenu.showAtLocation(mPb, Gravity.BOTTOM, 0, 0);
        }
    }

    public void onItemClick(View v) {
        switch (v.getId()) {
        case R.id.md_draw:
            mMenuRes = R.layout.free_draw_menu;
            mCurrentMethod = new DrawPolyline(mConfig);
            mCurrentSetting = new LineSetting(mConfig);
            switchFragment(mCurrentSetting);
            showMenu(true);
            break;
        case R.id.md_crop:
            // Crop mode swaps in the save, trash and share menu. It snapshots the config and
            // starts the crop box over the middle third of the current view. Example: x=0.5 gives
            // left 0.83 screen widths on the canvas.
            mMenuRes = R.layout.free_draw_crop_resize;
            mTempConfig = mConfig.copy();
            Crop crop = new Crop(mConfig, this);
            crop.init(mPb, new RectF(mConfig.x + 0.33f, mConfig.y + 0.33f, mConfig.x + 0.66f, mConfig.y + 0.66f));
            mCurrentMethod = crop;
            mCurrentSetting = null;
            showMenu(true);
            break;
        case R.id.md_share:
            share();
            break;
        case R.id.md_save: {
            // Saves the whole board, including loaded source images, then deletes the captures and
            // closes.
            saveImage(mPb.toBitmap(), false);
            removeImages();
            finish();
        }
            break;
        case R.id.md_trash:
            removeImages();
            finish();
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the board is slid aside or hidden, so tools cannot change under
        // an open settings panel.
        if (!mbTotalToggle && !mbAnimated) {
            switch (v.getId()) {
            case R.id.bm_save2:
                // In crop mode only the cropped region is saved. Otherwise the whole board is
                // saved. The activity finishes either way, without deleting the source captures.
                if (mCurrentMethod instanceof Crop) {
                    Crop c = (Crop)mCurrentMethod;
                    cropFinished(c, c.getBounds());
                } else {
                    saveImage(mPb.toBitmap(), false);
                }
                finish();
                break;
            case R.id.bm_trash2:
                removeImages();
                finish();
                break;
            case R.id.bm_share2:
                share();
                break;
            case R.id.bm_method:
                toggleMethodBar();
                break;
            case R.id.bm_setting:
                mTempConfig = mConfig.copy();
                if (mCurrentSetting != null) {
                    toggleList();
                    if ((mMethod != null) && (mMethod.isShowing())) {
                        mMethod.dismiss();
                    }
                    if ((mBottomMenu != null) && (mBottomMenu.isShowing())) {
                        mBottomMenu.dismiss();
                    }
                }
                break;
            case R.id.bm_undo:
                mPb.undo();
                break;
            case R.id.bm_redo:
                mPb.redo();
                break;
            case R.id.bm_share:
                share();
                break;
            // Writes the crop result, or the whole board, to disk without leaving.
            case R.id.bm_rotate:
                if (mCurrentMethod instanceof Crop) {
                    Crop c = (Crop)mCurrentMethod;
                    cropFinished(c, c.getBounds());
                } else {
                    saveImage(mPb.toBitmap(), false);
                }
                break;
            // The move tool pans the canvas through the move callback. It draws nothing and has no
            // setting.
            case R.id.mtd_manmove:
                mTempConfig = mConfig.copy();
                mCurrentSetting = null;
                mPb.cancelTemp();
                mCurrentMethod = new DrawNothingButMove(mConfig, this);
                toggleMethodBar();
                mPb.cancelTemp();
                break;
            case R.id.mtd_line:
                mTempConfig = mConfig.copy();
                mCurrentSetting = new LineSetting(mConfig);
                mCurrentMethod = new DrawLine(mConfig);
                switchFragment(mCurrentSetting);
                toggleMethodBar();
                mPb.cancelTemp();
                break;
            case R.id.mtd_rectangle:
                mTempConfig = mConfig.copy();
                mCurrentSetting = new RectangleSetting(mConfig);
                mCurrentMethod = new DrawRectangle(mConfig);
                switchFragment(mCurrentSetting);
                toggleMethodBar();
                mPb.cancelTemp();
                break;
            // Unlike the other tools, this one does not snapshot mTempConfig.
            case R.id.mtd_free:
                mCurrentMethod = new DrawPolyline(mConfig);
                mCurrentSetting = new LineSetting(mConfig);
                switchFragment(mCurrentSetting);
                toggleMethodBar();
                mPb.cancelTemp();
                break;
            // The text tool opens its setting full-screen with both popups closed. onOK or
            // onCancel then closes it and shows the menu again.
            case R.id.mtd_text:
                mTempConfig = mConfig.copy();
                mCurrentMethod = new DrawText(mConfig);
                mCurrentSetting = new TextSetting(mConfig);
                switchFragment(mCurrentSetting);
                if ((mMethod != null) && (mMethod.isShowing())) {
                    mMethod.dismiss();
                }
                if ((mBottomMenu != null) && (mBottomMenu.isShowing())) {
                    mBottomMenu.dismiss();
                }
                toggleTotal();
                mPb.cancelTemp();
                break;
            case R.id.mtd_crop:
                mTempConfig = mConfig.copy();
                Crop crop = new Crop(mConfig, this);
                crop.init(mPb, new RectF(mConfig.x + 0.33f, mConfig.y + 0.33f, mConfig.x + 0.66f, mConfig.y + 0.66f));
                mCurrentMethod = crop;
                mCurrentSetting = null;
                toggleMethodBar();
                break;
            }
        }
    }

    /**
     * Swaps the x and y axes of the rectangle in place: (10,20,30,40) becomes (20,10,40,30). The
     * copy is needed because each field is read after others are written.
     */
    private void rotateRect(Rect rect) {
        Rect rf = new Rect(rect);
        rect.left = rf.top;
        rect.right = rf.bottom;
        rect.top = rf.left;
        rect.bottom = rf.right;
    }

    /**
     * Float version of the same axis swap.
     */
    private void rotateRect(RectF rect) {
        RectF rf = new RectF(rect);
        rect.left = rf.top;
        rect.right = rf.bottom;
        rect.top = rf.left;
        rect.bottom = rf.right;
    }

    public void share() {
        // The image is saved to a file first, then inserted into MediaStore. The shared stream is
        // the resulting content URI string, not the file path.
        String image_file = null;
        if (mCurrentMethod instanceof Crop) {
            Crop c = (Crop)mCurrentMethod;
            image_file = cropFinished(c, c.getBounds());
            image_file = insertImage(image_file);
        } else {
            image_file = saveImage(mPb.toBitmap(), false);
            image_file = insertImage(image_file);
        }
        if (image_file != null) {
            final Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            final Uri screenshotUri = Uri.parse(image_file);
            // The MIME type follows the configured output format, matching the extension saveImage
            // used.
            if (mSscCfg.imageFormat == ScreenshotConfig.PNG) {
                sharingIntent.setType("image/png");
            } else {
                sharingIntent.setType("image/jpeg");
            }
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "EZ Screenshot");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "EZ Screenshot");
            sharingIntent.putExtra(Intent.EXTRA_TITLE, "EZ Screenshot");

            startActivity(Intent.createChooser(sharingIntent, "Share Screenshot with:"));
        }
    }

    public void toggleList() {
        // Slides the board right by 80% of its width to reveal the settings, or back by the stored
        // offset. Example: with width 1000 it slides 800, and the board is later laid out at
        // (800,0,1800,h). Nothing happens while the panel is full-screen.
        if (!mbTotalToggle) {
            int w = mPb.getMeasuredWidth(), h = mPb.getMeasuredHeight();
            Animation anim = null;
            int dx = (int)(w * 0.8);
            if (!mbAnimated) {
                mSettings.setVisibility(View.VISIBLE);
                anim = new TranslateAnimation(0, dx, 0, 0);
                animParams.init(dx, 0, dx + w, h);
            } else {
                anim = new TranslateAnimation(0, -animParams.left, 0, 0);
                animParams.init(0, 0, w, h);
            }
            anim.setDuration(300);
            anim.setAnimationListener(this);
            mPb.startAnimation(anim);
            mbAnimated = !mbAnimated;
        }
    }

    public void toggleTotal() {
        // Swaps between the board and a full-screen settings panel. Nothing happens during a
        // slide, so the two modes never overlap.
        if (!mbAnimated) {
            if (mbTotalToggle) {
                mSettings.setVisibility(View.INVISIBLE);
                mPb.setVisibility(View.VISIBLE);
                mBlank.setVisibility(View.VISIBLE);
            } else {
                mPb.setVisibility(View.INVISIBLE);
                mBlank.setVisibility(View.GONE);
                mSettings.setVisibility(View.VISIBLE);
            }
            mbTotalToggle = !mbTotalToggle;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The animation is cleared before the layout, so the board stays at its target position
        // instead of snapping back. The panel hides only after a slide back.
        mPb.clearAnimation();
        mPb.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
        if (!mbAnimated) {
            mSettings.setVisibility(View.INVISIBLE);
        }
        if (mbShowMenu) {
            showMenu(false);
            mbShowMenu = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches reach the tool only after an action is chosen and while the board is not slid.
        // Returning false lets the board ignore them.
        if (mInited && !mbAnimated && (mCurrentMethod != null)) {
            return mCurrentMethod.drawing(mPb, event);
        } else {
            return false;
        }
    }

    /**
     * Predicts the file name of an uncropped save. It is used in the quit prompt and must follow
     * the naming in saveImage.
     */
    private String getSavePath() {
        String strFile = mSscCfg.imageSavePath + "/" + mOutFile;
        if (mSscCfg.imageFormat == ScreenshotConfig.JPG) {
            strFile += ".jpg";
        } else {
            strFile += ".png";
        }
        return strFile;
    }

    public String insertImage(String file_path) {
        String url = null;
        try {
            // insertImage copies the saved file into the media store, with the path as both title
            // and description. It returns the content URI, or null if the call throws.
            System.gc();
            url = MediaStore.Images.Media.insertImage(this.getContentResolver(), file_path, file_path, file_path);
            // saveImage released every loaded source image from the board. So unless the activity
            // is closing, the images around the current viewport are decoded again.
            if (!isFinishing()) {
                int w = mPb.getWidth();
                int h = mPb.getHeight();
                int l = (int)(mConfig.x * w);
                int t = (int)(mConfig.y * h);
                int r = l + w;
                int b = t + h;
                Rect rect = new Rect(l, t, r, b);
                loadBmpWithRect(rect);
                mPb.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public String saveImage(Bitmap bmp, boolean bCropped) {
        // Every decoded source image is taken off the board and recycled before writing to free
        // memory. The bitmap argument was already rendered, so the output still contains them.
        for (MergeBmp mbmp : mMergeBmps) {
            if ((mbmp.draw != null)) {
                mPb.removeNoHistoryDraw(mbmp.draw);
                mbmp.draw.getBmp().recycle();
                mbmp.draw = null;
            }
        }
        System.gc();
        String path = mSscCfg.imageSavePath;
        File out_path = new File(path);
        String strFile = null;
        try {
            if (!out_path.exists()) {
                out_path.mkdirs();
            }
            if (mSscCfg.imageFormat == ScreenshotConfig.JPG) {
                strFile = mOutFile;
                // The name is the session name, plus "Cropped" for crop results, plus the
                // extension. A repeated save overwrites the earlier file.
                if (bCropped) {
                    strFile += "Cropped";
                }
                strFile += ".jpg";
                File file_out = new File(path, strFile);
                OutputStream os = new FileOutputStream(file_out);
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, os)) {
                    strFile = null; // not written, as on a full card
                }
                os.close();
            } else {
                strFile = mOutFile;
                if (bCropped) {
                    strFile += "Cropped";
                }
                strFile += ".png";
                File file_out = new File(path, strFile);
                OutputStream os = new FileOutputStream(file_out);
                // PNG is lossless, so the quality value is ignored.
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 0, os)) {
                    strFile = null; // not written, as on a full card
                }
                os.flush();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            strFile = null;
        }
        if (strFile == null) {
            Toast.makeText(this, "Failed to save screenshot!", Toast.LENGTH_LONG).show();
            return null;
        }
        // Returns the full file path on success. On any failure the user gets a toast and the
        // method returns null.
        String file_path = path + "/" + strFile;
        Toast.makeText(this, "Screenshot has been saved into: " + file_path, Toast.LENGTH_LONG).show();
        return file_path;
    }

    /**
     * Decodes through the content resolver. With inJustDecodeBounds set, only the size fields of
     * opts are filled. Any failure is logged and gives null.
     */
    Bitmap getBitmapFromUri(Uri uri, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                AssetFileDescriptor afd = this.getContentResolver().openAssetFileDescriptor(uri, "r");
                bitmap = BitmapFactory.decodeFileDescriptor(afd.getFileDescriptor(), null, opts);
                afd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The file version of the URI decoder. It returns null for a null path or when the file cannot
     * be opened or read.
     */
    Bitmap getBitmapFromPath(String path, BitmapFactory.Options opts) {
        Bitmap bitmap = null;
        if (path == null) {
            return null;
        }
        File file = new File(path);
        try {
            FileInputStream is = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(is, null, opts);
            is.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public String cropFinished(Crop c, RectF rect) {
        String s = null;
        if (!rect.isEmpty()) {
            Bitmap bmp = mPb.toBitmap();
            Rect rect_i = new Rect();
            rect_i.left = (int)(rect.left * mMetrics.widthPixels);
            rect_i.right = (int)(rect.right * mMetrics.widthPixels);
            rect_i.top = (int)(rect.top * mMetrics.heightPixels);
            rect_i.bottom = (int)(rect.bottom * mMetrics.heightPixels);
            if (rect_i.left < 0) {
                rect_i.left = 0;
            }
            if (rect_i.left > mMovableBounds.width()) {
                rect_i.left = mMovableBounds.width();
            }
            if (rect_i.top < 0) {
                rect_i.top = 0;
            }
            if (rect_i.top > mMovableBounds.height()) {
                rect_i.top = mMovableBounds.height();
            }

            if (rect_i.right > mMovableBounds.width()) {
                rect_i.right = mMovableBounds.width();
            }
            if (rect_i.right < 0) {
                rect_i.right = 0;
            }
            if (rect_i.bottom > mMovableBounds.height()) {
                rect_i.bottom = mMovableBounds.height();
            }
            if (rect_i.bottom < 0) {
                rect_i.bottom = 0;
            }

            // A box that clamps to nothing saves nothing and returns null. A box with area saves a
            // "Cropped" file, then returns to the freehand tool with line settings.
            if (!rect_i.isEmpty()) {
                Bitmap retBmp = Bitmap.createBitmap(bmp, rect_i.left, rect_i.top, rect_i.width(), rect_i.height());
                s = saveImage(retBmp, true);
                retBmp.recycle();
                mCurrentMethod = new DrawPolyline(mConfig);
                mCurrentSetting = new LineSetting(mConfig);
                switchFragment(mCurrentSetting);
                mPb.cancelTemp();

            }
        }
        return s;
    }

    /**
     * Holds the rectangle the board is laid out at after a slide animation.
     */
    static class AnimParams {
        int left;

        int top;

        int right;

        int bottom;

        void init(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    private void emptyBounds() {
        // The fallback is a blank canvas exactly one screen in size, with drawing enabled at once
        // because there is nothing to choose.
        mMergeBmps = new ArrayList<MergeBmp>();
        mMovableBounds = new Rect(0, 0, mMetrics.widthPixels, mMetrics.heightPixels);
        mInited = true;
    }

    private void initBoundsWithFiles(ArrayList<String> photos) {
        if (photos == null) {
            emptyBounds();
        } else {
            mMergeBmps = new ArrayList<MergeBmp>();
            BitmapFactory.Options opts;
            // Sizes come only from bounds-only decodes, scaled by imageScale as a percentage.
            // Pixels are decoded later in loadBmpWithRect.
            float ratio = mSscCfg.imageScale / 100.0f;
            int non_empty_cnt = 0;
            // When merging, images stack down the canvas, or sit side by side from the top when
            // the merge is horizontal. The canvas grows along that axis and takes the widest or
            // tallest image across it. Example: two 1080x1920 shots at 50% stacked give
            // (0,0,540,960) and (0,960,540,1920).
            if (mSscCfg.shouldMerge) {
                mMovableBounds = new Rect(0, 0, 0, 0);
                for (String path : photos) {
                    if (path != null) {
                        non_empty_cnt++;
                        MergeBmp bmp = new MergeBmp();
                        bmp.path = path;
                        opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        if (isViewAction) {
                            this.getBitmapFromUri(Uri.parse(path), opts);
                        } else {
                            getBitmapFromPath(path, opts);
                        }
                        mMergeBmps.add(bmp);
                        int w = (int)(opts.outWidth * ratio), h = (int)(opts.outHeight * ratio);
                        // the horizontal merge places images side by side, otherwise they are stacked
                        if (mSscCfg.mergeMethod == ScreenshotConfig.HORIZONTAL) {
                            bmp.bounds = new Rect(mMovableBounds.right, 0, mMovableBounds.right + w, h);
                            mMovableBounds.right += w;
                            if (h > mMovableBounds.bottom) {
                                mMovableBounds.bottom = h;
                            }
                        } else {
                            bmp.bounds = new Rect(0, mMovableBounds.bottom, w, mMovableBounds.bottom + h);
                            mMovableBounds.bottom += h;
                            if (w > mMovableBounds.right) {
                                mMovableBounds.right = w;
                            }
                        }
                    }
                }
                if (non_empty_cnt == 0) {
                    emptyBounds();
                }
            } else {
                // Without merging, only the last non-null path is measured, and one image fills
                // the canvas from the origin.
                String path = null;
                for (String str : photos) {
                    if (str != null) {
                        path = str;
                    }
                }
                if (path == null) {
                    emptyBounds();
                } else {
                    opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    if (isViewAction) {
                        this.getBitmapFromUri(Uri.parse(path), opts);
                    } else {
                        getBitmapFromPath(path, opts);
                    }
                    MergeBmp bmp = new MergeBmp();
                    bmp.path = photos.get(photos.size() - 1);
                    int w = (int)(opts.outWidth * ratio), h = (int)(opts.outHeight * ratio);
                    bmp.bounds = new Rect(0, 0, w, h);
                    mMovableBounds = new Rect(bmp.bounds);
                    mMergeBmps.add(bmp);
                }
            }
            if (mMovableBounds == null) {
                emptyBounds();
            }
            if (mMetrics == null) {
                mMetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(mMetrics);
            }
            // A canvas narrower than the screen is widened to the screen, with every image shifted
            // to the center. In the example above each moves right by (1080-540)/2=270. A wider
            // canvas instead sets x so the view starts centered: 2160 on 1080 gives 0.5.
            if (mMovableBounds.right < mMetrics.widthPixels) {
                for (MergeBmp mebmp : mMergeBmps) {
                    mebmp.bounds.left += (mMetrics.widthPixels - mMovableBounds.width()) / 2;
                    mebmp.bounds.right += (mMetrics.widthPixels - mMovableBounds.width()) / 2;
                }
                mMovableBounds.right = mMetrics.widthPixels;
            } else {
                mConfig.x = (mMovableBounds.width() - mMetrics.widthPixels) * 1.0f / 2 / mMetrics.widthPixels;
            }
            // Vertical counterpart. A 1920-tall canvas on a 1920 screen is not shorter, so y
            // becomes (1920-1920)/2/1920 = 0.
            if (mMovableBounds.bottom < mMetrics.heightPixels) {
                for (MergeBmp mebmp : mMergeBmps) {
                    mebmp.bounds.top += (mMetrics.heightPixels - mMovableBounds.height()) / 2;
                    mebmp.bounds.bottom += (mMetrics.heightPixels - mMovableBounds.height()) / 2;
                }
                mMovableBounds.bottom = mMetrics.heightPixels;
            } else {
                mConfig.y = (mMovableBounds.height() - mMetrics.heightPixels) * 1.0f / 2 / mMetrics.heightPixels;
            }
            mPb.setOffset(mConfig.x, mConfig.y);
        }
    }

    /**
     * The rect is a window in canvas pixels. Images overlapping it are decoded at full size if
     * needed and added to the board. Their pixel bounds become screen-size units, so 1080 px on a
     * 1080 px screen is 1.0.
     */
    private void loadBmpWithRect(Rect rect) {
        boolean need_invalidate = false;
        System.gc();
        for (MergeBmp mebmp : mMergeBmps) {
            if ((mebmp != null) && (mebmp.bounds != null) && (mebmp.path != null)) {
                if (Rect.intersects(rect, mebmp.bounds)) {
                    if (mebmp.draw == null) {
                        Bitmap bmp;
                        if (isViewAction) {
                            bmp = this.getBitmapFromUri(Uri.parse(mebmp.path), new BitmapFactory.Options());
                        } else {
                            bmp = getBitmapFromPath(mebmp.path, new BitmapFactory.Options());
                        }
                        float l = mebmp.bounds.left * 1.0f / mMetrics.widthPixels;
                        float r = mebmp.bounds.right * 1.0f / mMetrics.widthPixels;
                        float t = mebmp.bounds.top * 1.0f / mMetrics.heightPixels;
                        float b = mebmp.bounds.bottom * 1.0f / mMetrics.heightPixels;
                        mebmp.draw = new MyDrawable(bmp, new RectF(l, t, r, b), 0, mPb);
                    }
                    // The board is redrawn only when an image was newly added.
                    if (mPb.addSingle(mebmp.draw)) {
                        need_invalidate = true;
                    }
                } else if (mebmp.draw != null) {
                    // release images that are at least one screen away from the visible area
                    boolean remove = false;
                    // Horizontal merges measure the X distance between centers. If that is under a
                    // screen, or the merge is vertical, the Y distance decides. Example: window
                    // center y 960 and image center y 2880 on a 1920 screen differ by 1920, so the
                    // image is released.
                    if (mSscCfg.mergeMethod == ScreenshotConfig.HORIZONTAL
                            && Math.abs(rect.centerX() - mebmp.bounds.centerX()) >= mMetrics.widthPixels) {
                        remove = true;
                    } else if (Math.abs(rect.centerY() - mebmp.bounds.centerY()) >= mMetrics.heightPixels) {
                        remove = true;
                    }
                    if (remove) {
                        mPb.removeNoHistoryDraw(mebmp.draw);
                        if (mebmp.draw != null) {
                            mebmp.draw.getBmp().recycle();
                        }
                        mebmp.draw = null;
                    }
                }
            }
        }
        if (need_invalidate) {
            mPb.invalidateAll(rect);
        }

    }

    @Override
    public void move(PaintBoard pb, float dx, float dy) {
        // dx and dy are in screen-size units, and each axis is checked alone. The new offset must
        // stay above -1 and below the canvas extent divided by the board size. For a 2160 px
        // canvas on a 1080 px board, x must stay between -1 and 2.
        if (mMovableBounds != null) {
            boolean bChanged = false;
            if ((mConfig.x + dx < (mMovableBounds.right * 1.0f / pb.getWidth())) && ((mConfig.x + dx) > -1)) {
                mConfig.x += dx;
                bChanged = true;
            }
            if (((mConfig.y + dy) < (mMovableBounds.bottom * 1.0f / pb.getHeight())) && ((mConfig.y + dy) > -1)) {
                mConfig.y += dy;
                bChanged = true;
            }
            // After a move the board offset is updated. Images around the new viewport are decoded
            // and distant ones released, so memory holds only nearby images.
            if (bChanged) {
                Log.d("merge", "screen moved: x" + mConfig.x + ",y:" + mConfig.y);
                pb.setOffset(mConfig.x, mConfig.y);
                int w = pb.getWidth();
                int h = pb.getHeight();
                int l = (int)(mConfig.x * w);
                int t = (int)(mConfig.y * h);
                int r = l + w;
                int b = t + h;
                Rect rect = new Rect(l, t, r, b);
                loadBmpWithRect(rect);
                pb.invalidate();
            }
        }
    }

    public void load(View v) {
    }

}
