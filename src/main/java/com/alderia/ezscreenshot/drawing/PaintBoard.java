package com.alderia.ezscreenshot.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * View holding an image larger than or as large as the screen, of which it shows the part at the
 * pan offset. The image holds the drawings without history (the shots, the countdown), above what
 * removed ones had drawn, and the committed drawings, which undo and redo switch off and on; a
 * tool's temporary drawing is drawn on a layer of its own above it.
 */
public class PaintBoard extends View {
	private static final String DRAWING = "com.alderia.ezscreenshot.drawing";

	/** One committed drawing in the history. */
	class DrawOperation extends AbstractOperation {
		Mydraw mDraw;

		DrawOperation(Mydraw d) {
			mDraw = d;
		}

		@Override
		public Mydraw getDraw() {
			return mDraw;
		}
	}

	Bitmap mBmp;
	Bitmap mTempBmp;
	/** What the removed drawings without history had drawn. */
	Bitmap mKept;
	Mydraw mTemp;
	ArrayList<Mydraw> mNoHistory = new ArrayList<Mydraw>();
	ArrayList<AbstractOperation> mHistory = new ArrayList<AbstractOperation>();
	/** Part of mBmp that has to be drawn again. */
	Rect mDirty = new Rect();
	/** The screen's size, the unit of relative positions and of the offset. */
	Rect mView;
	Paint mPaint;
	boolean mNeedFill;
	float mOffsetX, mOffsetY;

	public PaintBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics m = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(m);
		mView = new Rect(0, 0, m.widthPixels, m.heightPixels);
		setPaint(0);
	}

	public Rect getViewBounds() {
		return new Rect(mView);
	}

	/** Sizes the image in pixels. */
	public void init(int w, int h) {
		mBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		invalidateAll();
	}

	public int getBmpWidth() {
		return mBmp == null ? 0 : mBmp.getWidth();
	}

	public int getBmpHeight() {
		return mBmp == null ? 0 : mBmp.getHeight();
	}

	/** A white ground under the drawings instead of a transparent one, for JPG. */
	public void setNeedFill(boolean fill) {
		mNeedFill = fill;
		invalidateAll();
	}

	/** A board that is not editable passes no touches to its listener. */
	public void setEditable(boolean editable) {
		setEnabled(editable);
	}

	/**
	 * The paint of drawings that have none of their own, such as text, built from the style bits
	 * of MyPolyArc.setPaint.
	 */
	public void setPaint(int style) {
		MyPolyArc holder = new MyPolyArc();
		holder.setPaint(style, Color.TRANSPARENT, 10);
		mPaint = holder.getPaint();
		invalidateAll();
	}

	public Paint getPaint() {
		return mPaint;
	}

	/** The pan offset, in view sizes. */
	public void setOffset(float x, float y) {
		mOffsetX = x;
		mOffsetY = y;
		drawTemp();
		invalidate();
	}

	public void add(Mydraw d) {
		mNoHistory.add(d);
		invalidateAll();
	}

	/** Adds d unless it is there already; returns whether it was added. */
	public boolean addSingle(Mydraw d) {
		if (mNoHistory.contains(d)) {
			return false;
		}
		add(d);
		return true;
	}

	/** What d has drawn stays in the image, under the other drawings, until clear(). */
	public void removeNoHistoryDraw(Mydraw d) {
		if (mNoHistory.remove(d) && mBmp != null) {
			if (mKept == null) {
				mKept = Bitmap.createBitmap(mBmp.getWidth(), mBmp.getHeight(), Bitmap.Config.ARGB_8888);
			}
			d.draw(new Canvas(mKept), null);
		}
	}

	/** Makes the layer of the temporary drawing, as large as the view. */
	public void allocTemp() {
		if (mTempBmp == null) {
			mTempBmp = Bitmap.createBitmap(mView.width(), mView.height(), Bitmap.Config.ARGB_8888);
		}
	}

	public void startDrawTemp(Mydraw d) {
		mTemp = d;
	}

	/** Draws the temporary drawing as it stands now. */
	public void drawTemp() {
		if (mTemp == null) {
			return;
		}
		allocTemp();
		mTempBmp.eraseColor(Color.TRANSPARENT);
		Canvas c = new Canvas(mTempBmp);
		c.translate(-mOffsetX * mView.width(), -mOffsetY * mView.height());
		mTemp.draw(c, null);
		invalidate();
	}

	/** Moves the temporary drawing into the image as a step that can be undone. */
	public void commitTemp() {
		if (mTemp == null) {
			return;
		}
		// a new step drops the undone ones
		while (!mHistory.isEmpty() && mHistory.get(mHistory.size() - 1).canRedo()) {
			mHistory.remove(mHistory.size() - 1);
		}
		AbstractOperation op = new DrawOperation(mTemp);
		op.execute();
		mHistory.add(op);
		mTemp = null;
		invalidateAll();
	}

	public void cancelTemp() {
		mTemp = null;
		invalidate();
	}

	public void undo() {
		for (int i = mHistory.size() - 1; i >= 0; i--) {
			if (mHistory.get(i).undo()) {
				invalidateAll();
				return;
			}
		}
	}

	public void redo() {
		for (AbstractOperation op : mHistory) {
			if (op.redo()) {
				invalidateAll();
				return;
			}
		}
	}

	/** Removes every drawing. */
	public void clear() {
		mNoHistory.clear();
		mHistory.clear();
		mTemp = null;
		if (mKept != null) {
			mKept.recycle();
			mKept = null;
		}
		invalidateAll();
	}

	public void invalidateAll() {
		invalidateAll(new Rect(0, 0, getBmpWidth(), getBmpHeight()));
	}

	/** Draws the part r of the image again, in image pixels. */
	public void invalidateAll(Rect r) {
		mDirty.union(r);
		invalidate();
	}

	/** Drawings of at least the given layer, lower layers first. */
	private ArrayList<Mydraw> drawings(int fromLayer) {
		ArrayList<Mydraw> all = new ArrayList<Mydraw>();
		for (Mydraw d : mNoHistory) {
			if (d.mLayer >= fromLayer) {
				all.add(d);
			}
		}
		for (AbstractOperation op : mHistory) {
			if (op.canUndo() && op.getDraw().mLayer >= fromLayer) {
				all.add(op.getDraw());
			}
		}
		Collections.sort(all, new Comparator<Mydraw>() {
			@Override
			public int compare(Mydraw a, Mydraw b) {
				return a.mLayer - b.mLayer;
			}
		});
		return all;
	}

	private void render() {
		if (mBmp == null || mDirty.isEmpty()) {
			return;
		}
		Canvas c = new Canvas(mBmp);
		c.clipRect(mDirty);
		c.drawColor(mNeedFill ? Color.WHITE : Color.TRANSPARENT, PorterDuff.Mode.SRC);
		if (mKept != null) {
			c.drawBitmap(mKept, 0, 0, null);
		}
		for (Mydraw d : drawings(0)) {
			d.draw(c, null);
		}
		mDirty.setEmpty();
	}

	/** A copy of the whole image without the temporary drawing. */
	public Bitmap toBitmap() {
		render();
		return mBmp == null ? null : mBmp.copy(Bitmap.Config.ARGB_8888, false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBmp == null) {
			return;
		}
		render();
		canvas.drawBitmap(mBmp, -mOffsetX * mView.width(), -mOffsetY * mView.height(), null);
		if (mTemp != null && mTempBmp != null) {
			canvas.drawBitmap(mTempBmp, 0, 0, null);
		}
	}

	/** Keeps the drawings above the shots' layer 0, as one PNG. */
	public void save(Bundle b) {
		if (mBmp == null) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(mBmp.getWidth(), mBmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		for (Mydraw d : drawings(1)) {
			d.draw(c, null);
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		bmp.recycle();
		b.putByteArray(DRAWING, os.toByteArray());
	}

	/** Brings back what save kept, as a drawing without history above the shots. */
	public void restore(Bundle b) {
		byte[] png = b.getByteArray(DRAWING);
		if (png != null) {
			Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
			add(new MyDrawable(bmp, new RectF(0, 0, bmp.getWidth() * 1.0f / mView.width(),
					bmp.getHeight() * 1.0f / mView.height()), 1, this));
		}
	}

	public void destroy() {
		clear();
		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
		}
		if (mTempBmp != null) {
			mTempBmp.recycle();
			mTempBmp = null;
		}
	}
}
