/*
 * An ImageView that draws its drawable as a square of side mHeight, centred in the view, so
 * changeSize resizes the icon without resizing the view.
 */
package com.alderia.ezscreenshot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CameraButton extends ImageView {
	private int mHeight;

	public CameraButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void changeSize(int height) {
		mHeight = height;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Drawable drawable = this.getDrawable();
		if (drawable != null) {
			Rect bounds = new Rect();
			int l = 0;
			int r = this.getWidth();
			int t = 0;
			int b = this.getHeight();
			// For a 100x60 view and mHeight 40, the bounds are (30,10)-(70,50); until changeSize
			// is called, mHeight is 0 and the bounds collapse to the centre point.
			bounds.set((l + r - mHeight) / 2, (t + b - mHeight) / 2,
					(l + r + mHeight) / 2, (t + b + mHeight) / 2);
			drawable.setBounds(bounds);
			drawable.draw(canvas);
		}
	}

}
