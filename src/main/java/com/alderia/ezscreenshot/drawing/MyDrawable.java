package com.alderia.ezscreenshot.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A bitmap drawn into a relative rectangle of the board, e.g. a screenshot.
 */
public class MyDrawable extends Mydraw {
	Bitmap mBmp;
	RectF mRel;
	Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MyDrawable(Bitmap bmp, RectF rel, int layer, PaintBoard parent) {
		super(layer, parent);
		mBmp = bmp;
		mRel = new RectF(rel);
	}

	public Bitmap getBmp() {
		return mBmp;
	}

	/**
	 * Draws nothing once the bitmap is missing or recycled.
	 */
	@Override
	public void draw(Canvas canvas, RectF r) {
		if (mBmp == null || mBmp.isRecycled())
			return;
		PointF lt = getAbsFromRel(new PointF(mRel.left, mRel.top));
		PointF rb = getAbsFromRel(new PointF(mRel.right, mRel.bottom));
		mBoundsRect.set(lt.x, lt.y, rb.x, rb.y);
		if (r == null || RectF.intersects(r, mBoundsRect)) {
			canvas.drawBitmap(mBmp, null, mBoundsRect, mPaint);
		}
	}
}
