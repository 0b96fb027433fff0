/*
 * Draws a rectangle, stroked through the MyPolyline outline and filled, each step switched on by
 * its own flag. The rectangle arrives as fractions of the board bounds and is kept in mRect in
 * pixels. setRect also builds a closed corner outline for genPath, and draw fills an inset copy of
 * mRect.
 */
package com.alderia.ezscreenshot.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public class MyRect extends MyPolyline{
	/**
	 * Pixel rectangle: each fraction times the bounds width or height, e.g. left 0.1 on a
	 * 1000-wide board gives 100.
	 */
	RectF mRect=new RectF();
	int mFillColor;
	boolean mbFill;
	boolean mbStroke;
	public MyRect(RectF rect, int color,int fill_color, int layer,int lineWidth,PaintBoard parent,boolean bFill,boolean bStroke)
	{
		super(null,color,layer,lineWidth,parent);
		Rect bound=getBounds();
		mRect.left=rect.left*bound.width();
		mRect.right=rect.right*bound.width();
		mRect.top=rect.top*bound.height();
		mRect.bottom=rect.bottom*bound.height();
		mFillColor=fill_color;
		mbFill=bFill;
		mbStroke=bStroke;
	}
	public void setRect(RectF rect)	{
		Rect bound=getBounds();
		mRect.left=rect.left*bound.width();
		mRect.right=rect.right*bound.width();
		mRect.top=rect.top*bound.height();
		mRect.bottom=rect.bottom*bound.height();
		PointF pts[]=new PointF[5];
		for (int i=0;i<5;i++)
		{
			pts[i]=new PointF();
		}
		// The fifth point repeats the first so the outline closes at the top-left corner; these
		// points keep the unscaled fractions.
		pts[0].x=pts[4].x=rect.left;
		pts[0].y=pts[4].y=rect.top;
		pts[1].x=rect.right;
		pts[1].y=rect.top;
		pts[2].x=rect.right;
		pts[2].y=rect.bottom;
		pts[3].x=rect.left;
		pts[3].y=rect.bottom;
		genPath(pts);
	}
	@Override
	public void draw(Canvas canvas,RectF r)
	{
		// Nothing is stroked or filled while no path exists.
		if(mPath!=null)
		{
			if(mbStroke)
				super.draw(canvas, r);
			if(mbFill)
			{
				RectF rect=new RectF();
				// Each edge moves in by half the line width less one pixel, so the fill tucks
				// under the stroke; the clamps below stop a thin rectangle inverting.
				rect.left=mRect.left+mLineWidth/2-1;
				rect.right=mRect.right-mLineWidth/2+1;
				rect.top=mRect.top+mLineWidth/2-1;
				rect.bottom=mRect.bottom-mLineWidth/2+1;
				if(rect.left>rect.right) rect.left=rect.right;
				if(rect.top>rect.bottom) rect.top=rect.bottom;
				// A null r fills unconditionally; otherwise only when r overlaps the fill
				// rectangle.
				if(r==null||RectF.intersects(r, rect))
				{
					mPaint.setStyle(Paint.Style.FILL);
					mPaint.setColor(mFillColor);
					Log.d("rect", "fill rect:"+rect.left+","+rect.top+","+ rect.right+","+ rect.bottom+",");
					canvas.drawRect(rect,mPaint);
					// The shared paint goes back to stroke style after filling.
					mPaint.setStyle(Paint.Style.STROKE);
				}
			}
		}
	}
}
