/*
 * A square colour swatch view. It fills its area with one colour inside a 4-pixel black border.
 * While it is selected, it draws the border dashed and redraws itself every 100 ms, shifting the
 * dash phase each frame so the dashes appear to move.
 */
package com.alderia.ezscreenshot.colorpalette;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.obterix.screenshotanddraw.R;

public class ColorCell extends View {
	
	/**
	 * Set by select; onDraw reads it to choose the dashed border and to keep the redraw loop
	 * going.
	 */
	private boolean mBSelected = false;
	
	private int mPhase = 0;
	
	public ColorCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.Color);
		// Takes the first attribute of the Color styleable and falls back to black when that
		// attribute is absent.
		mColor = a.getColor(0,Color.BLACK);
		a.recycle();
	}
	
	public ColorCell(Context context, int color) {
		super(context);
		mColor = color;
	}
	
	public void select( boolean bSel){
		mBSelected = bSel;
		// Restarting the phase makes each new selection begin its dash animation from the same
		// offset.
		mPhase = 0;
	}
	
	int mColor;
	@Override
	public void onDraw( Canvas canvas){
		
		canvas.save();
		//draw the border
		int left = 0;
		int right = getWidth();
		int top = 0;
		int bottom = getHeight();
		
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);
		
		p.setStrokeWidth(4);

		if (mBSelected)
		{
			PathEffect effect = new DashPathEffect(new float[]{3, 2, 2, 2}, mPhase);
			p.setPathEffect(effect);
			mPhase++;
			if (mPhase >= 10000)
				mPhase = 0;
		}
		p.setColor(Color.BLACK);
		canvas.drawRect(new Rect(left,top,right,bottom), p);
		
		
		
		//draw the filling color
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		p.setColor(mColor);
		p.setPathEffect(null);
		
		//the inner part is the actual drawing color.
		Rect rcInner = new Rect( left + 4, top+4, right-4,bottom-4);
		canvas.drawRect(rcInner, p);
		
		
		if (mBSelected){
			postInvalidateDelayed(100);
		}
		canvas.restore();
	}
	
	public int getColor(){
		return mColor;
	}
	
	public void setColor(int color){
		mColor = color;
	}
}
