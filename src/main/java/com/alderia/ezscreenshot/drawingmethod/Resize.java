/*
 * Follows a single touch in board-relative units, without the config offset. DOWN and each MOVE or
 * UP store the latest position in mDown. It draws nothing and returns false for every event.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.PaintBoard;

public class Resize extends DrawingMethod {
    
    PointF mDown = new PointF();
    ResizeListener mListener;
    
    public interface ResizeListener {
        void resize();
    }
    
    public Resize(MethodConfig cfg, ResizeListener l) {
        super(cfg);
        mListener = l;
    }

    @Override
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        float x;
        float y;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The position is divided by board size, so it lies in 0..1 for touches inside the
            // board.
            mDown.x = ev.getX() / board.getWidth();
            mDown.y = ev.getY() / board.getHeight();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_MOVE:
            x = ev.getX() / board.getWidth();
            y = ev.getY() / board.getHeight();
            mDown.x = x;
            mDown.y = y;
            break;
        default:
            break;
        }
        return false;
    }

}
