package com.alderia.ezscreenshot.drawing;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A polyline of straight segments through every point, drawn like MyPolyArc.
 */
public class MyPolyline extends MyPolyArc {

	public MyPolyline(PointF[] pts, int color, int layer, int lineWidth, PaintBoard parent) {
		super(pts, color, layer, lineWidth, parent);
	}

	/**
	 * Builds the path through all the points, which are relative to the bounds, and updates the
	 * bounds rect. Fewer than two points leave the path unchanged.
	 */
	@Override
	public void genPath(PointF[] rels) {
		if (rels == null || rels.length <= 1)
			return;

		mPath.reset();
		Rect boundsRel = getBounds();
		for (int i = 0; i < rels.length; i++) {
			float x = boundsRel.left + boundsRel.width() * rels[i].x;
			float y = boundsRel.top + boundsRel.height() * rels[i].y;
			if (i == 0) {
				mPath.moveTo(x, y);
				mBoundsRect.set(x, y, x, y);
			} else {
				mPath.lineTo(x, y);
				mBoundsRect.union(x, y);
			}
		}
	}
}
