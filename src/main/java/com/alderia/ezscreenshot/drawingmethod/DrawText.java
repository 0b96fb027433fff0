/*
 * Places the configured text along a touch path. DOWN anchors a MyText at the touch point. Each
 * MOVE appends a point and passes the whole point list to it as its path, and UP does the same and
 * then commits. Points are board-relative plus the config offset.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.MyText;
import com.alderia.ezscreenshot.drawing.PaintBoard;

import java.util.ArrayList;

public class DrawText extends DrawingMethod {

    MyText mTextDraw;
    ArrayList<PointF> mPoints = new ArrayList<PointF>();
    
    public DrawText(MethodConfig cfg) {
        super(cfg);
    }

    @Override
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        // Without text, every event is rejected before the board is touched.
        if (mConfig == null || mConfig.text == null
        		|| mConfig.text.length() == 0) {
        		return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Clearing here drops the previous gesture's points, so each DOWN starts a new path.
            mPoints.clear();
            
            PointF pf = new PointF(mConfig.x + ev.getX() / board.getWidth(), mConfig.y + ev.getY() / board.getHeight());
            mPoints.add(pf);
            
            mTextDraw = new MyText(mConfig.text, pf, mConfig.color, 1, mConfig.line_width, board);

            board.startDrawTemp(mTextDraw);
            board.drawTemp();
            break;
            
        case MotionEvent.ACTION_UP:
            // mTextDraw is null before the first DOWN, so stray MOVE and UP events are ignored.
            if (mTextDraw != null) {
                pf = new PointF(mConfig.x + ev.getX() / board.getWidth(), mConfig.y + ev.getY() / board.getHeight());
                mPoints.add(pf);
                
                // The list is copied into a fresh array each time, so cost grows with path length.
                PointF[] pts = new PointF[mPoints.size()];
                mPoints.toArray(pts);
                
                mTextDraw.setPath(pts);
                board.commitTemp();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (mTextDraw != null) {
                pf = new PointF(mConfig.x + ev.getX() / board.getWidth(), mConfig.y + ev.getY() / board.getHeight());
                mPoints.add(pf);
                
                PointF[] pts = new PointF[mPoints.size()];
                mPoints.toArray(pts);
                
                mTextDraw.setPath(pts);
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
