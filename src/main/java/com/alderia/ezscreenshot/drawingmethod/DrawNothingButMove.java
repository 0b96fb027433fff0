/*
 * Pans instead of drawing. Each MOVE computes the finger step in board-relative units, passes its
 * negation to the PhotoMoveHandler, and adds it to this method's own config offset.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.PaintBoard;

public class DrawNothingButMove extends DrawingMethod {
    PointF mDown = new PointF();
    PhotoMoveHandler mHandler;
    
    
    public interface PhotoMoveHandler{
        public void move(PaintBoard board, float x, float y);
    }
    
    public DrawNothingButMove(MethodConfig cfg, PhotoMoveHandler h) {
        super(cfg);
        mHandler = h;
    }

    @Override
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        float x;
        float y;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // No config offset is added here, unlike the drawing methods, because only differences
            // are used.
            mDown.x = ev.getX() / board.getWidth();
            mDown.y = ev.getY() / board.getHeight();
            break;

        case MotionEvent.ACTION_MOVE:
            x = ev.getX() / board.getWidth();
            y = ev.getY() / board.getHeight();
            // The delta is previous minus current. Moving the finger from x 0.4 to 0.5 passes -0.1
            // and lowers mConfig.x by 0.1.
            mHandler.move(board, mDown.x - x, mDown.y - y);
            mConfig.x += mDown.x - x;
            mConfig.y += mDown.y - y;
            mDown.x = ev.getX() / board.getWidth();
            mDown.y = ev.getY() / board.getHeight();
        default:
            break;
        }
        return true;
    }
}
