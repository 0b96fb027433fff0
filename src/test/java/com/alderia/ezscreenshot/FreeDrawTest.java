/*
 * Drives the FreeDraw editor under Robolectric with clicks on its menus and dialogs and with touch
 * events on the PaintBoard, then reads pixels from the board, from what the view shows, or from
 * the file written to Host.SAVE_DIR. Host.boot resets the config and empties the save folder
 * before each test, so config fields set before open are what the activity reads. The helpers
 * open, tapMenu and tap idle the main looper after acting so that posted work has run before the
 * next assertion; saved then finds the output by its suffix.
 */
package com.alderia.ezscreenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alderia.ezscreenshot.colorpalette.ColorPalette;
import com.alderia.ezscreenshot.data.ScreenshotConfig;
import com.alderia.ezscreenshot.drawing.PaintBoard;
import com.alderia.ezscreenshot.drawingmethod.DrawLine;
import com.obterix.screenshotanddraw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The editor: drawing tools, their settings, shots, crop, save, share and recreation. */
@RunWith(RobolectricTestRunner.class)
public class FreeDrawTest {
	/**
	 * Opaque red in ARGB. lineSettingsReachTheToolOnOkOnly checks that the palette cell cell6
	 * shows this colour.
	 */
	static final int RED = 0xFFFF0000;
	/**
	 * The config returned by Host.boot; tests change it before open so the new activity starts
	 * with those values.
	 */
	ScreenshotConfig config;
	/**
	 * Kept so recreationBringsBackToolConfigAndDrawing can recreate the same activity.
	 */
	ActivityController<FreeDraw> controller;
	FreeDraw fd;
	PaintBoard pb;

	@Before
	public void setUp() throws Exception {
		config = Host.boot();
	}

	void open(Intent intent) {
		// setup runs create, start and resume; the 1.5 s idle lets delayed start-up work finish
		// before views are looked up. A null intent opens the editor with no shots.
		controller = Robolectric.buildActivity(FreeDraw.class, intent).setup();
		Host.idle(1500);
		fd = controller.get();
		pb = fd.findViewById(R.id.pb);
	}

	/** FreeDraw opened with shots of these colours, as TakePhoto opens it. */
	ArrayList<String> openWithShots(int... colors) throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		// Host.boot deleted the folder, and createTempFile in shot fails if it does not exist.
		new File(Host.SAVE_DIR).mkdirs();
		for (int c : colors) {
			photos.add(shot(c, 320, 470).getPath());
		}
		// The intent gets its own list, so the list this method returns is not the object held in
		// the extra.
		open(new Intent(Host.app(), FreeDraw.class).putExtra(TakePhoto.EXTRA_PHOTOS, new ArrayList<String>(photos)));
		return photos;
	}

	static File shot(int color, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The name starts with "shot", which saved skips, so inputs are never mistaken for the
		// editor's output.
		File f = File.createTempFile("shot", ".png", new File(Host.SAVE_DIR));
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		return f;
	}

	/** A button of the bottom menu or of the method bar. */
	void tapMenu(int id) {
		// The buttons are looked up in the bottom menu's content view, then in the method bar's;
		// an id found in neither leaves v null and performClick throws.
		View v = fd.mBottomMenu.getContentView().findViewById(id);
		if (v == null) {
			v = fd.mMethod.getContentView().findViewById(id);
		}
		v.performClick();
		Host.idle(500);
	}

	void tap(int id) {
		fd.findViewById(id).performClick();
		Host.idle(500);
	}

	/**
	 * The first pair is sent as DOWN, the last as UP and each pair between as MOVE; stroke(50,
	 * 100, 150, 100, 250, 100) gives DOWN(50,100), MOVE(150,100), UP(250,100). With two pairs no
	 * MOVE is sent.
	 */
	void stroke(float... xy) {
		Host.touch(pb, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length - 2; i += 2) {
			Host.touch(pb, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		Host.touch(pb, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	File saved(String suffix) {
		// Returns the first match in listFiles order, so a test expects a single output file with
		// the suffix; ".png" also matches a name ending "Cropped.png".
		for (File f : new File(Host.SAVE_DIR).listFiles()) {
			if (f.getName().endsWith(suffix) && !f.getName().startsWith("shot")) {
				return f;
			}
		}
		throw new AssertionError("nothing saved as *" + suffix);
	}

	Bitmap savedPng() throws Exception {
		return Host.png(saved(".png").getPath());
	}

	@Test
	public void freeLineIsSavedAndUndoRedoSwitchIt() throws Exception {
		open(null);
		stroke(50, 100, 150, 100, 250, 100);
		// The default tool is the free line in black; 0 below means a fully transparent pixel.
		assertEquals(Color.BLACK, pb.toBitmap().getPixel(120, 100));
		tapMenu(R.id.bm_undo);
		assertEquals(0, pb.toBitmap().getPixel(120, 100));
		tapMenu(R.id.bm_redo);
		// bm_rotate writes the image here: the saved PNG holds the redone line, stays transparent
		// elsewhere, and the toast names its path.
		tapMenu(R.id.bm_rotate);
		Bitmap img = savedPng();
		assertEquals(Color.BLACK, img.getPixel(120, 100));
		assertEquals(0, img.getPixel(120, 300));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved(".png").getPath()));
	}

	/** The free line rounds its corners, and a stroke that the system cancels leaves nothing. */
	@Test
	public void freeLineRoundsCornersAndForgetsACancelledStroke() {
		open(null);
		Host.touch(pb, MotionEvent.ACTION_DOWN, 50, 400);
		Host.touch(pb, MotionEvent.ACTION_MOVE, 250, 400);
		// ACTION_CANCEL ends the first stroke, and the check at (150,400) shows it left nothing on
		// the board.
		Host.touch(pb, MotionEvent.ACTION_CANCEL, 250, 400);
		// The stroke goes right to (300,100) and then down. A pixel 25 px inside that corner is
		// painted, while one 25 px to the side of the straight down leg is not, so the path bends
		// through the corner instead of meeting it square.
		stroke(100, 100, 300, 100, 300, 300);
		Bitmap img = pb.toBitmap();
		assertNotEquals(0, img.getPixel(275, 125));
		assertEquals(0, img.getPixel(275, 225));
		assertEquals(0, img.getPixel(150, 400));
	}

	@Test
	public void newStrokeDropsTheUndoneOnes() {
		open(null);
		stroke(50, 100, 150, 100, 250, 100);
		tapMenu(R.id.bm_undo);
		stroke(50, 300, 150, 300, 250, 300);
		// Drawing after an undo empties the redo list, so this redo brings back nothing and the
		// first line stays gone.
		tapMenu(R.id.bm_redo);
		Bitmap img = pb.toBitmap();
		assertEquals(0, img.getPixel(120, 100));
		assertEquals(Color.BLACK, img.getPixel(120, 300));
		tapMenu(R.id.bm_undo);
		// The first undo takes off the second line; the second has nothing left to take.
		tapMenu(R.id.bm_undo);
		assertEquals(0, pb.toBitmap().getPixel(120, 300));
	}

	@Test
	public void straightLineRunsToTheFinger() {
		open(null);
		tapMenu(R.id.bm_method);
		tapMenu(R.id.mtd_line);
		// The straight line runs from the DOWN point to the UP point only: the MOVE to (160,220)
		// is not kept, so at x=160 the line is still at y=200.
		stroke(40, 200, 160, 220, 280, 200);
		Bitmap img = pb.toBitmap();
		assertEquals(Color.BLACK, img.getPixel(275, 200));
		assertEquals(Color.BLACK, img.getPixel(160, 200));
	}

	/** On a dense screen each tool's width slider comes back where it was left. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void widthSlidersKeepTheirPlaceOnADenseScreen() {
		open(null);
		tapMenu(R.id.bm_setting);
		((android.widget.SeekBar) fd.findViewById(R.id.seekbar1)).setProgress(12);
		tap(R.id.ok);
		assertEquals(24, fd.mConfig.line_width);
		for (int tool : new int[] { R.id.mtd_free, R.id.mtd_rectangle, R.id.mtd_text }) {
			tapMenu(R.id.bm_method);
			tapMenu(tool);
			assertEquals(12, ((android.widget.SeekBar) fd.findViewById(R.id.seekbar1)).getProgress());
		}
	}

	/** The line settings: colour, width and the blur and emboss boxes, handed to the tool on OK. */
	@Test
	public void lineSettingsReachTheToolOnOkOnly() {
		open(null);
		tapMenu(R.id.bm_setting);
		Bitmap cell = Host.drawn(fd.findViewById(R.id.cell6));
		assertEquals(RED, cell.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
		tap(R.id.cell6);
		tap(R.id.emboss);
		// Cancel drops the chosen colour and emboss, so the next stroke is still black.
		tap(R.id.cancel);
		stroke(50, 100, 150, 100, 250, 100);
		assertEquals(Color.BLACK, pb.toBitmap().getPixel(120, 100));

		tapMenu(R.id.bm_setting);
		tap(R.id.cell6);
		tap(R.id.emboss);
		((android.widget.SeekBar) fd.findViewById(R.id.seekbar1)).setProgress(30);
		tap(R.id.ok);
		stroke(50, 300, 150, 300, 250, 300);
		Bitmap img = pb.toBitmap();
		assertEquals(RED, img.getPixel(120, 300));
		assertEquals(RED, img.getPixel(120, 312));
		assertEquals(0, img.getPixel(120, 320));
	}

	@Test
	public void eraseModeClearsWhatItCrosses() {
		open(null);
		stroke(50, 100, 150, 100, 250, 100);
		tapMenu(R.id.bm_setting);
		// The clear box turns the pen into an eraser once OK is tapped.
		tap(R.id.clear);
		tap(R.id.ok);
		// A vertical stroke across the line at x=120 clears only where it passes; x=200 stays
		// black.
		stroke(120, 50, 120, 100, 120, 150);
		Bitmap img = pb.toBitmap();
		assertEquals(0, img.getPixel(120, 100));
		assertEquals(Color.BLACK, img.getPixel(200, 100));
	}

	@Test
	public void rectangleIsFilledAndStroked() throws Exception {
		open(null);
		tapMenu(R.id.bm_method);
		tapMenu(R.id.mtd_rectangle);
		tapMenu(R.id.bm_setting);
		// cell6 is looked up inside fill_color so the colour chosen is the fill's.
		fd.findViewById(R.id.fill_color).findViewById(R.id.cell6).performClick();
		tap(R.id.emboss);
		tap(R.id.ok);
		// The rectangle spans from the DOWN point (60,60) to the UP point (200,200): (130,130) is
		// inside and red, while x=60 and x=56 are on the black border.
		stroke(60, 60, 120, 120, 200, 200);
		tapMenu(R.id.bm_rotate);
		Bitmap img = savedPng();
		assertEquals(RED, img.getPixel(130, 130));
		assertEquals(Color.BLACK, img.getPixel(60, 130));
		assertEquals(Color.BLACK, img.getPixel(56, 130));

		tapMenu(R.id.bm_setting);
		// need_stroke is switched off, so the next rectangle is filled only and its edge at x=60
		// stays transparent.
		tap(R.id.need_stroke);
		tap(R.id.ok);
		stroke(60, 260, 200, 400);
		img = pb.toBitmap();
		assertEquals(RED, img.getPixel(130, 330));
		assertEquals(0, img.getPixel(60, 330));

		tapMenu(R.id.bm_setting);
		// need_fill is switched off as well, so the rectangle from (220,260) to (300,300) leaves
		// (260,280) empty. Undo and redo then keep the filled one.
		tap(R.id.need_fill);
		tap(R.id.ok);
		stroke(220, 260, 300, 300);
		tapMenu(R.id.bm_undo);
		tapMenu(R.id.bm_redo);
		img = pb.toBitmap();
		assertEquals(RED, img.getPixel(130, 330));
		assertEquals(0, img.getPixel(260, 280));
	}

	@Test
	public void textFollowsTheFinger() {
		open(null);
		tapMenu(R.id.bm_method);
		tapMenu(R.id.mtd_text);
		((EditText) fd.findViewById(R.id.text)).setText("HELLO");
		((android.widget.SeekBar) fd.findViewById(R.id.seekbar1)).setProgress(40);
		tap(R.id.ok);
		// After OK the board is visible again for drawing the text.
		assertEquals(View.VISIBLE, pb.getVisibility());
		stroke(20, 250, 150, 250, 300, 250);
		Bitmap img = pb.toBitmap();
		// Counts black pixels in the band from y=200 to 254 above the path along y=250; more than
		// 100 means the text "HELLO" was drawn along the finger's path, while (160,100), far
		// above, stays clear.
		int black = 0;
		for (int x = 20; x < 300; x++) {
			for (int y = 200; y < 255; y++) {
				black += img.getPixel(x, y) == Color.BLACK ? 1 : 0;
			}
		}
		assertTrue(black > 100);
		assertEquals(0, img.getPixel(160, 100));
	}

	@Test
	public void mergedShotsSideBySideAreSavedAndPanned() throws Exception {
		config.shouldMerge = true;
		config.mergeMethod = ScreenshotConfig.HORIZONTAL;
		ArrayList<String> shots = openWithShots(RED, Color.GREEN, Color.BLUE);
		// Three 320 px wide shots placed side by side give 960.
		assertEquals(960, pb.getBmpWidth());
		// At first, x=100 of the view falls on the green middle shot.
		assertEquals(Color.GREEN, Host.drawn(pb).getPixel(100, 200));
		tap(R.id.md_draw);
		tapMenu(R.id.bm_method);
		tapMenu(R.id.mtd_manmove);
		// The move tool pans: dragging 300 px to the left brings the blue third shot under x=100.
		stroke(300, 200, 0, 200, 0, 200);
		assertEquals(Color.BLUE, Host.drawn(pb).getPixel(100, 200));

		tapMenu(R.id.bm_rotate);
		Bitmap img = savedPng();
		assertEquals(960, img.getWidth());
		// The boundaries lie at x=320 and x=640, so 300 is red, 340 green and 660 blue; saving
		// from here keeps the input shot file.
		assertEquals(RED, img.getPixel(300, 200));
		assertEquals(Color.GREEN, img.getPixel(340, 200));
		assertEquals(Color.BLUE, img.getPixel(660, 200));
		assertTrue(new File(shots.get(0)).exists());
	}

	@Test
	public void mergedShotsStackedAreScaled() throws Exception {
		config.shouldMerge = true;
		config.mergeMethod = ScreenshotConfig.VERTICAL;
		// Stacked at half scale: 100 is inside the red shot and 300 inside the blue one, while
		// (20,100) is transparent.
		config.imageScale = 50;
		openWithShots(RED, Color.BLUE);
		tap(R.id.md_save);
		Bitmap img = savedPng();
		assertEquals(RED, img.getPixel(100, 100));
		assertEquals(Color.BLUE, img.getPixel(100, 300));
		assertEquals(0, img.getPixel(20, 100));
		// md_save also closes the editor.
		assertTrue(fd.isFinishing());
	}

	@Test
	public void cropSavesTheFramedPartAfterMovingACorner() throws Exception {
		config.shouldMerge = true;
		config.mergeMethod = ScreenshotConfig.HORIZONTAL;
		openWithShots(RED, Color.BLUE);
		tap(R.id.md_crop);
		// Drags a corner of the crop frame by (40,40); the saved crop is 146 by 195 and spans the
		// red to blue boundary between x=50 and x=60.
		stroke(211, 310, 251, 350, 251, 350);
		tapMenu(R.id.bm_save2);
		Bitmap img = Host.png(saved("Cropped.png").getPath());
		assertEquals(146, img.getWidth());
		assertEquals(195, img.getHeight());
		assertEquals(RED, img.getPixel(50, 100));
		assertEquals(Color.BLUE, img.getPixel(60, 100));
		assertTrue(fd.isFinishing());
	}

	@Test
	public void pinchFinishesTheCrop() throws Exception {
		openWithShots(Color.BLUE);
		tap(R.id.md_crop);
		Host.touch(pb, MotionEvent.ACTION_DOWN, 60, 100);
		// The second finger coming down and then lifting ends the crop and saves it as
		// "Cropped.png" at 106 by 155.
		pinch(MotionEvent.ACTION_POINTER_DOWN, 60, 100, 260, 400);
		pinch(MotionEvent.ACTION_POINTER_UP, 150, 240, 170, 260);
		Bitmap img = Host.png(saved("Cropped.png").getPath());
		assertEquals(106, img.getWidth());
		assertEquals(155, img.getHeight());
	}

	void pinch(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[] xy = { x0, y0, x1, y1 };
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long t = android.os.SystemClock.uptimeMillis();
		// ORing in index 1 shifted by ACTION_POINTER_INDEX_SHIFT makes POINTER_DOWN or POINTER_UP
		// refer to the second finger, whose pointer id is 1.
		MotionEvent e = MotionEvent.obtain(t, t, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
				props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		pb.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void jpgGetsAWhiteGround() throws Exception {
		config.imageFormat = ScreenshotConfig.JPG;
		open(null);
		stroke(50, 100, 150, 100, 250, 100);
		tapMenu(R.id.bm_rotate);
		Bitmap img = Host.png(saved(".jpg").getPath());
		// JPEG has no alpha, so the empty area is saved white; the checks allow for compression by
		// testing above 240, and the line stays dark below 20.
		assertTrue(Color.red(img.getPixel(120, 300)) > 240 && Color.blue(img.getPixel(120, 300)) > 240);
		assertTrue(Color.red(img.getPixel(120, 100)) < 20);
	}

	@Test
	public void drawMenuSaveKeepsTheShotForTheNextSave() throws Exception {
		openWithShots(Color.BLUE);
		tap(R.id.md_draw);
		stroke(50, 100, 150, 100, 250, 100);
		tapMenu(R.id.bm_rotate);
		stroke(50, 300, 150, 300, 250, 300);
		tapMenu(R.id.bm_rotate);
		Bitmap img = savedPng();
		// The second save holds the shot together with the second line, and the board still shows
		// the shot after saving.
		assertEquals(Color.BLUE, img.getPixel(120, 200));
		assertEquals(Color.BLACK, img.getPixel(120, 300));
		assertEquals(Color.BLUE, Host.drawn(pb).getPixel(120, 200));
	}

	@Test
	public void shareSendsTheImageToAChooser() throws Exception {
		openWithShots(Color.BLUE);
		tap(R.id.md_share);
		// Sharing starts a chooser around a send intent with type "image/png" and a stream; the
		// image is also saved into the folder.
		Intent chooser = shadowOf(fd).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
		saved(".png");
	}

	@Test
	public void shareFromTheCropSendsTheCroppedImage() throws Exception {
		openWithShots(Color.BLUE);
		tap(R.id.md_crop);
		tapMenu(R.id.bm_share2);
		Intent send = shadowOf(fd).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The stream is a "content" uri to the cropped file.
		assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		saved("Cropped.png");
	}

	@Test
	public void unwritableFolderIsReportedAndNothingShared() throws Exception {
		// A plain file used as the parent folder makes the save path impossible to create; it is
		// deleted once the share has been tried.
		File file = new File("/mnt/sdcard/test-file");
		file.createNewFile();
		config.imageSavePath = file.getPath() + "/shots";
		open(null);
		tapMenu(R.id.bm_share);
		file.delete();
		assertEquals("Failed to save screenshot!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fd).getNextStartedActivity());
	}

	@Test
	public void trashDeletesTheShotsAndCloses() throws Exception {
		ArrayList<String> shots = openWithShots(RED, Color.BLUE);
		// Trash deletes every input shot and closes the editor.
		tap(R.id.md_trash);
		assertFalse(new File(shots.get(0)).exists());
		assertFalse(new File(shots.get(1)).exists());
		assertTrue(fd.isFinishing());
	}

	@Test
	public void backAsksThenSaves() throws Exception {
		ArrayList<String> shots = openWithShots(RED);
		// Back first shows a dialog, so nothing is saved yet and the folder still holds only the
		// input shot.
		fd.onBackPressed();
		assertFalse(fd.isFinishing());
		assertEquals(1, new File(Host.SAVE_DIR).listFiles().length);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// After the positive button the image is saved, the input shot deleted and the editor
		// closed.
		Host.idle(500);
		assertEquals(RED, savedPng().getPixel(100, 100));
		assertFalse(new File(shots.get(0)).exists());
		assertTrue(fd.isFinishing());
	}

	@Test
	public void viewedImageOpensAndIsKept() throws Exception {
		new File(Host.SAVE_DIR).mkdirs();
		File image = shot(Color.GREEN, 200, 100);
		// An image opened with ACTION_VIEW is saved, and the viewed file itself remains.
		open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(image)));
		tap(R.id.md_save);
		assertEquals(Color.GREEN, savedPng().getPixel(160, 235));
		assertTrue(image.exists());
	}

	@Test
	public void recreationBringsBackToolConfigAndDrawing() throws Exception {
		openWithShots(Color.BLUE);
		tap(R.id.md_draw);
		tapMenu(R.id.bm_method);
		tapMenu(R.id.mtd_line);
		tapMenu(R.id.bm_setting);
		tap(R.id.cell6);
		tap(R.id.ok);
		stroke(40, 200, 280, 200);
		int line = pb.toBitmap().getPixel(200, 200);
		assertNotEquals(0, line);
		// Recreation must restore the line tool, its red colour, the hidden middle menu, the shown
		// bottom menu, the drawn line over the blue shot, and the colour of new strokes.
		controller.recreate();
		Host.idle(1500);
		fd = controller.get();
		pb = fd.findViewById(R.id.pb);
		assertTrue(fd.mCurrentMethod instanceof DrawLine);
		assertEquals(RED, fd.mConfig.color);
		assertEquals(View.INVISIBLE, fd.mMiddle.getVisibility());
		assertTrue(fd.mBottomMenu.isShowing());
		assertEquals(line, pb.toBitmap().getPixel(200, 200));
		assertEquals(Color.BLUE, pb.toBitmap().getPixel(200, 100));
		stroke(40, 300, 280, 300);
		assertEquals(line, pb.toBitmap().getPixel(200, 300));
	}
}
