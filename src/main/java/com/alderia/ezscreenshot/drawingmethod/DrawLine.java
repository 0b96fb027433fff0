/*
 * Draws a straight segment. DOWN anchors both ends at the touch point, MOVE drags the second end
 * and redraws the temporary polyline, and UP fixes that end and commits the line to the board.
 * Points are board-relative plus the config offset.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.MyPolyline;
import com.alderia.ezscreenshot.drawing.PaintBoard;

public class DrawLine extends DrawingMethod {
    
    /**
     * Two endpoints reused for every line and updated in place.
     */
    PointF[] mPts = new PointF[2];
    MyPolyline mPolyline;

    public DrawLine(MethodConfig cfg) {
        super(cfg);
        mPts[0] = new PointF();
        mPts[1] = new PointF();
    }

    @Override
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mPts[0].x = mConfig.x + ev.getX() / board.getWidth();
            mPts[0].y = mConfig.y + ev.getY() / board.getHeight();
            // With both ends equal, the line has zero length until the first MOVE.
            mPts[1].x = mPts[0].x;
            mPts[1].y = mPts[0].y;
            mPolyline = new MyPolyline(mPts, mConfig.color, 1, mConfig.line_width, board);
            mPolyline.setPaint(mConfig.style, mConfig.color, 10);

            board.startDrawTemp(mPolyline);
            board.drawTemp();
            break;

        case MotionEvent.ACTION_UP:
            // mPolyline is null only before the first DOWN, so such events are ignored.
            if (mPolyline != null) {
                mPts[1].x = mConfig.x + ev.getX() / board.getWidth();
                mPts[1].y = mConfig.y + ev.getY() / board.getHeight();
                mPolyline.update(mPts);

                board.commitTemp();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mPolyline != null) {
                mPts[1].x = mConfig.x + ev.getX() / board.getWidth();
                mPts[1].y = mConfig.y + ev.getY() / board.getHeight();
                mPolyline.update(mPts);
                board.drawTemp();
            }
            break;
        // Discards the in-progress line, then falls into default.
        case MotionEvent.ACTION_CANCEL:
            board.cancelTemp();
        default:
            break;
        }
        return true;
    }
}
