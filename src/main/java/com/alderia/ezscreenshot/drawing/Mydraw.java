package com.alderia.ezscreenshot.drawing;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Base of everything drawn on a PaintBoard. Positions are relative: fractions of the board's view
 * size, which is the screen's, plus the pan offset; x 1.5 lies half a view width right of the
 * first screen.
 * Drawings of a lower layer are drawn first.
 */
public abstract class Mydraw {
	protected static MaskFilter mBlur = new BlurMaskFilter(16,
			BlurMaskFilter.Blur.NORMAL);
	protected static MaskFilter mEmboss = new EmbossMaskFilter(new float[] { 1,
			1, 1 }, 0.4f, 6, 3.5f);

	PaintBoard mParent;
	int mLayer;
	/** Area covered in the board's image, in pixels. */
	RectF mBoundsRect = new RectF();

	public Mydraw(int layer, PaintBoard parent) {
		mLayer = layer;
		mParent = parent;
	}

	/**
	 * The board's view size in pixels, the unit of relative positions.
	 */
	public Rect getBounds() {
		return mParent.getViewBounds();
	}

	/**
	 * Pixel position in the board's image of a relative point, e.g. (0.5, 0.5) on a 320x480
	 * board gives (160, 240).
	 */
	public PointF getAbsFromRel(PointF rel) {
		Rect b = getBounds();
		return new PointF(b.left + b.width() * rel.x, b.top + b.height() * rel.y);
	}

	/**
	 * @param r the part of the image being drawn, in pixels; null draws everything.
	 */
	public abstract void draw(Canvas canvas, RectF r);
}
