/*
 * Draws a single horizontal line across the view with its Paint, previewing the colour, stroke
 * width, mask filter and transfer mode set through the setters. Each setter changes the Paint and
 * asks for a redraw. onDraw places the line a third of the way down and fills the background white
 * only when the shared config's image format is JPG.
 */
package com.alderia.ezscreenshot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.AvoidXfermode;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.obterix.screenshotanddraw.R;
import com.alderia.ezscreenshot.data.ScreenshotConfig;

public class LineChooseView extends View {
	Paint mPaint;
	/**
	 * This is what getLineWidth reports; the paint's stroke width follows it only after
	 * setLineWidth is called.
	 */
	int mLineWidth; // line width in pixel
	int mColor;

	/**
	 * Shared by every instance, and setPaint attaches these same objects. The blur has radius 16;
	 * the emboss lights from direction (1,1,1) with ambient 0.4, specular 6 and blur radius 3.5.
	 */
	protected static MaskFilter mBlur = new BlurMaskFilter(16,
			BlurMaskFilter.Blur.NORMAL);
	protected static MaskFilter mEmboss = new EmbossMaskFilter(new float[] { 1,
			1, 1 }, 0.4f, 6, 3.5f);

	public LineChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.line);
		// mLineWidth ends as 3 whatever this attribute says, because it is set again after both
		// arrays are read; the colour attribute keeps its value, defaulting to opaque red.
		mLineWidth = array.getDimensionPixelSize(0, 2);
		array.recycle();
		array = context.obtainStyledAttributes(attrs, R.styleable.Color);
		mColor = array.getColor(0, 0xFFFF0000);
		array.recycle();
		mLineWidth = 3;

		// The new Paint is not given mColor or mLineWidth here; only setColor and setLineWidth
		// push values into it.
		mPaint = new Paint();
	}

	// constructor used by code
	public LineChooseView(Context context) {
		super(context);
		mLineWidth = 3;
		mColor = 0xFFFF0000;
		mPaint = new Paint();
	}

	public void setColor(int color) {
		mColor = color;
		mPaint.setColor(color);
		invalidate();
	}

	public void setLineWidth(int width) {
		mLineWidth = width;
		mPaint.setStrokeWidth(width);
		invalidate();
	}

	public int getLineWidth() {
		return mLineWidth;
	}

	public int getColor() {
		return mColor;
	}

	/**
	 * flags is a bit set. If both 0x1 and 0x2 are set, emboss wins because it is applied last.
	 * Only the first matching mode bit below takes effect, so test order sets priority: 0x8000
	 * DARKEN is checked before 0x4000 SCREEN. With no bit set, earlier filters and modes stay on
	 * the paint.
	 */
	public void setPaint(int flags, int color, int tolerant) {
		if ((flags & 0x1) == 0x1) {
			mPaint.setMaskFilter(mBlur);
		}

		if ((flags & 0x2) == 0x2) {
			mPaint.setMaskFilter(mEmboss);
		}

		// duffXfer
		if ((flags & 0x8) == 0x8) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else if ((flags & 0x10) == 0x10) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		} else if ((flags & 0x20) == 0x20) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		} else if ((flags & 0x40) == 0x40) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		} else if ((flags & 0x80) == 0x80) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		} else if ((flags & 0x100) == 0x100) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		} else if ((flags & 0x200) == 0x200) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
		} else if ((flags & 0x400) == 0x400) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
		} else if ((flags & 0x800) == 0x800) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		} else if ((flags & 0x1000) == 0x1000) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		} else if ((flags & 0x2000) == 0x2000) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		} else if ((flags & 0x8000) == 0x8000) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		} else if ((flags & 0x10000) == 0x10000) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		} else if ((flags & 0x4000) == 0x4000) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		} else if ((flags & 0x20000) == 0x20000) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		} else if ((flags & 0x40000) == 0x40000) {
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		}
		// Avoid Xfer
		else if ((flags & 0x80000) == 0x80000) {
			// color and tolerant are used only by these two modes: AVOID draws where the
			// destination differs from color beyond tolerant, and TARGET draws only where it is
			// close to it.
			mPaint.setXfermode(new AvoidXfermode(color, tolerant, AvoidXfermode.Mode.AVOID));
		} else if ((flags & 0x100000) == 0x100000) {
			mPaint.setXfermode(new AvoidXfermode(color, tolerant, AvoidXfermode.Mode.TARGET));
		}

		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int y0 = this.getTop();
		int y1 = this.getBottom();
		// dy is the view's height, so the line sits a third of the way down, e.g. at y 40 in a 120
		// px tall view.
		int dy = y1 - y0;
		// JPG paints a white background; other formats draw none.
		if (ScreenshotConfig.sharedScreenConfig(getContext()).imageFormat == ScreenshotConfig.JPG)
			canvas.drawColor(Color.WHITE);
		canvas.drawLine(0, dy / 3, this.getWidth(), dy / 3, mPaint);
	}
}
