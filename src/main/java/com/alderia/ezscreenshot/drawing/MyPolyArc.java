/*
 * Builds and draws a stroked line through a series of points given relative to the drawing's
 * bounds, smoothing corners with quadratic curves. genPath converts the points to absolute
 * coordinates, rebuilds mPath and recomputes mBoundsRect. draw then strokes the path with the
 * stored colour and width, and skips it when a given clip rectangle misses those bounds. setPaint
 * adjusts the Paint with a mask filter and a transfer mode chosen from flag bits.
 */
package com.alderia.ezscreenshot.drawing;

import android.graphics.AvoidXfermode;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class MyPolyArc extends Mydraw {

	Path mPath;

	/**
	 * Applied to mPaint on every draw, so they replace any colour or width set on the paint
	 * directly.
	 */
	int mColor;
	int mLineWidth;

	Paint mPaint;

    /**
     * Leaves mPath null, so draw does nothing for such an instance and genPath must not be called
     * on it.
     */
    public MyPolyArc( ){
        super(0,null);
        genPaint();
    }

	public MyPolyArc(PointF[] pts, int color, int layer, int lineWidth,  PaintBoard parent){
		super(layer,parent);
		mColor = color;
		mLineWidth  = lineWidth;
		mPath = new Path();

        genPaint();
		genPath( pts );
	}

	/**
	 * Round joins and caps keep wide strokes smooth where segments meet and at both ends.
	 */
	private void genPaint( ){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 *
	 * @param rels points relative to the bounds
	 *
	 * Builds a smoothed path through the points and updates the bounds rect.
	 */
	public void genPath( PointF[] rels ){
		// With fewer than two points, the previous path and bounds stay as they were.
		if ( rels == null || rels.length <= 1)
			return;

		mPath.reset();



		Rect boundsRel = getBounds();

		for (int i = 0; i < rels.length - 1; i++){
			// Scales relative points into the bounds: with left 10 and width 200, x 0.5 becomes 10
			// + 100 = 110.
			float left = boundsRel.left + boundsRel.width() * rels[i].x;
			float right = boundsRel.left + boundsRel.width() * rels[i+1].x;
			float top = boundsRel.top + boundsRel.height() * rels[i].y;
			float bottom = boundsRel.top + boundsRel.height() * rels[i+1].y;

			if ( i == 0 )
			{

				// The first point starts the path and resets the bounds, so bounds left from an
				// earlier build are dropped.
				mPath.moveTo(left, top);
				mBoundsRect.left = mBoundsRect.right = left;
				mBoundsRect.top = mBoundsRect.bottom = top;
			}

			// Bounds grow from both points of each segment, so they hold the whole curve.
			mBoundsRect.left = Math.min(mBoundsRect.left, left);
			mBoundsRect.right = Math.max(mBoundsRect.right, left);
			mBoundsRect.top = Math.min(mBoundsRect.top, top);
			mBoundsRect.bottom = Math.max(mBoundsRect.bottom, top);
			mBoundsRect.union(right, bottom);


			// The point is the control and the midpoint to the next one is the end, so the curve
			// passes through midpoints and rounds the corners. The path ends halfway between the
			// last two points.
			mPath.quadTo(left, top, (left+right) / 2 , (top+bottom )/ 2 );

		}
	}

	public void update( PointF[] pts  )
	{
		genPath(pts);
	}

	public Paint getPaint( )
	{
		return mPaint;
	}

	@Override
	public String toString()
	{
		return "PolyLine";
	}

	@Override
	public void draw(Canvas canvas, RectF r) {
		if (mPath == null )
			return;

		// A null r means no clip test, so the path always draws.
		if (r != null && !RectF.intersects(r, mBoundsRect)){
			return;
		}
		
		mPaint.setStrokeWidth( mLineWidth );

		mPaint.setColor(mColor);
        
		canvas.drawPath(mPath, mPaint);
	}

	public void setPaint(int flags, int color, int tol)
	{
		// Mask bits: 0x1 sets the blur filter and 0x2 the emboss filter; with both set, emboss
		// replaces blur because it is applied last.
		if ((flags & 0x1) == 0x1 )
		{
			mPaint.setMaskFilter(mBlur);
		}

		if ((flags & 0x2) == 0x2 )
		{
			mPaint.setMaskFilter(mEmboss);
		}

		// The transfer modes form an else-if chain, so only the first matching bit in this order
		// takes effect; with no listed bit set, the current mode stays.
		if ( ( flags & 0x8 ) == 0x8)
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}
		else if (( flags & 0x10) == 0x10)
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		}
		else if ( (flags & 0x20) == 0x20 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		}
		else if ( (flags & 0x40) == 0x40 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		else if ( (flags & 0x80) == 0x80 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		}

		else if ( (flags & 0x100) == 0x100 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		}
		else if ( (flags & 0x200) == 0x200 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
		}
		else if ( (flags & 0x400) == 0x400 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

		}
		else if ( (flags & 0x800 ) == 0x800 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}

		else if ( (flags & 0x1000 ) == 0x1000 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		}

		else if ( (flags & 0x2000 ) == 0x2000 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		}


		else if ( (flags & 0x8000 ) == 0x8000)
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		}
		else if ( (flags & 0x10000 ) == 0x10000)
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		}
		else if ( (flags & 0x4000) == 0x4000 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		}
		else if ( (flags & 0x20000) == 0x20000 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		}
		else if ( (flags & 0x40000) == 0x40000 )
		{
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
		}
		else if ( (flags & 0x80000) == 0x80000 )
		{
			// color and tol are used only by these two AvoidXfermode branches.
			mPaint.setXfermode(new AvoidXfermode(color, tol, AvoidXfermode.Mode.AVOID));
		}
		else if ( (flags & 0x100000) == 0x100000 )
		{
			mPaint.setXfermode(new AvoidXfermode(color, tol, AvoidXfermode.Mode.TARGET));
		}
	}
}
