package com.alderia.ezscreenshot.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Text in the board's paint style, in its own colour and pixel size: centred on its position, or
 * along a path once one is set.
 */
public class MyText extends Mydraw {
	String mText;
	PointF mPos;
	int mColor;
	int mSize;
	PointF[] mPts;

	public MyText(String text, PointF pos, int color, int layer, int size, PaintBoard parent) {
		super(layer, parent);
		mText = text;
		mPos = pos;
		mColor = color;
		mSize = size;
	}

	/**
	 * @param pts relative points the text follows; fewer than two keep it at its position.
	 */
	public void setPath(PointF[] pts) {
		mPts = pts;
	}

	@Override
	public void draw(Canvas canvas, RectF r) {
		Paint paint = new Paint(mParent.getPaint());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mColor);
		paint.setTextSize(mSize);
		if (mPts != null && mPts.length > 1) {
			Path path = new Path();
			for (int i = 0; i < mPts.length; i++) {
				PointF p = getAbsFromRel(mPts[i]);
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			canvas.drawTextOnPath(mText, path, 0, 0, paint);
		} else {
			PointF p = getAbsFromRel(mPos);
			paint.setTextAlign(Paint.Align.CENTER);
			// The baseline goes below the centre by half the glyphs' height.
			canvas.drawText(mText, p.x, p.y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
