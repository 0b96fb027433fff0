/*
 * Draws a rectangle by dragging. DOWN anchors one corner, MOVE stretches the opposite corner and
 * updates the temporary MyRect, and UP commits it. Corners are board-relative plus the config
 * offset, and calcPoints orders them so the rectangle is valid whichever way the drag goes.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.MyRect;
import com.alderia.ezscreenshot.drawing.PaintBoard;

public class DrawRectangle extends DrawingMethod {
   
    protected float x1, y1;
    protected float x2, y2;
    
    /**
     * Reused for every rectangle and handed to MyRect on each update.
     */
    protected RectF mRect = new RectF();

    private MyRect mRectDraw;

    public DrawRectangle(MethodConfig cfg) {
        super(cfg);
    }

    /**
     * Dragging from (0.6,0.2) to (0.3,0.5) yields left 0.3, right 0.6, top 0.2, bottom 0.5.
     */
    protected void calcPoints() {
        mRect.left = Math.min(x1, x2);
        mRect.right = Math.max(x1, x2);
        mRect.top = Math.min(y1, y2);
        mRect.bottom = Math.max(y1, y2);
    }

    
    @Override
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            x1 = x2 = mConfig.x + ev.getX() / board.getWidth();
            y1 = y2 = mConfig.y + ev.getY() / board.getHeight();
            calcPoints();
            
            // With neither fill nor stroke, no drawable is made, so the MOVE and UP of this
            // gesture draw nothing.
            if(mConfig.bFill || mConfig.bStroke) {
                mRectDraw = new MyRect(mRect, mConfig.color, mConfig.fill_color,
                        1, mConfig.line_width, board, mConfig.bFill, mConfig.bStroke);
                mRectDraw.setPaint(mConfig.style, mConfig.color, 10);
                board.startDrawTemp(mRectDraw);
                board.drawTemp();
            }
            break;

        case MotionEvent.ACTION_UP:
            // mRectDraw is null before any DOWN and after a commit, so stray UP events do nothing.
            if (mRectDraw != null) {
                x2 = mConfig.x + ev.getX() / board.getWidth();
                y2 = mConfig.y + ev.getY() / board.getHeight();
                calcPoints();
                
                mRectDraw.setRect(mRect);
                board.commitTemp();
                // The next drag leaves the committed shape alone.
                mRectDraw = null;
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mRectDraw != null) {
                x2 = mConfig.x + ev.getX() / board.getWidth();
                y2 = mConfig.y + ev.getY() / board.getHeight();
                calcPoints();
                
                mRectDraw.setRect(mRect);
                board.drawTemp();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            board.cancelTemp();
        default:
            break;
        }
        return true;
    }
}
