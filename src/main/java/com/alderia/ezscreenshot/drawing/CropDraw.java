/*
 * Draws a crop overlay: four filled bands cover the bitmap outside the crop rectangle, and a
 * dashed white border marks its edge.
 */
package com.alderia.ezscreenshot.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

public class CropDraw extends Mydraw {
	RectF mBounds;
	
	int mPhase = 0;
	public CropDraw(int layer, PaintBoard parent) {
		super(layer, parent);
	}
	
	public void updateBounds( RectF bounds )
	{
		// Must be set before draw, which dereferences mBounds; its corners pass through
		// getAbsFromRel to give bitmap coordinates.
		mBounds = bounds;
	}
	
	@Override
	public void draw( Canvas canvas, RectF r )
	{
		PointF leftTop = getAbsFromRel(new PointF(mBounds.left, mBounds.top));
		PointF bottomRight = getAbsFromRel(new PointF(mBounds.right, mBounds.bottom));
		
		RectF left = new RectF(0,0,leftTop.x, mParent.getBmpHeight());
		RectF right = new RectF(bottomRight.x, 0,mParent.getBmpWidth(),mParent.getBmpHeight());
		
		// The top and bottom bands span only the crop width, so they meet the side bands without
		// overlapping.
		RectF top = new RectF(leftTop.x, 0, bottomRight.x, leftTop.y);
		RectF bottom = new RectF(leftTop.x, bottomRight.y, bottomRight.x, mParent.getBmpHeight());
		
		Paint p = new Paint();
		p.setColor( 0xAF000020);
		p.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, p);
		canvas.drawRect(right, p);
		canvas.drawRect(top,p);
		canvas.drawRect(bottom,p);
		
		
		// draw the border
		PathEffect effect = new DashPathEffect(new float[]{3, 2, 2, 2}, mPhase);
		// Each draw advances the dash offset, so repeated redraws make the border crawl; the
		// offset wraps at 10000.
		mPhase++;
		if (mPhase >= 10000)
			mPhase = 0;

		p.setPathEffect(effect);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.WHITE);

		RectF area = new RectF(leftTop.x, leftTop.y, bottomRight.x, bottomRight.y);
		canvas.drawRect(area, p);
	}
	
}
