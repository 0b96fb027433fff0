/*
 * Draws a freehand stroke. DOWN starts a temporary MyPolyArc, each MOVE appends every sampled
 * touch point to mMoveTrack and rebuilds the whole path from it, and UP adds the last point,
 * commits and resets for the next stroke. Points are board-relative plus the config offset.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.MyPolyArc;
import com.alderia.ezscreenshot.drawing.PaintBoard;

import java.util.ArrayList;

public class DrawPolyline  extends DrawingMethod {
    
    /**
     * All points of the current stroke, cleared after UP or cancel.
     */
    ArrayList<PointF> mMoveTrack = new ArrayList<PointF>();
    MyPolyArc mPolyArc;
    
    
    public DrawPolyline(MethodConfig cfg) {
        super(cfg);
    }

    @Override
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            float x = mConfig.x + ev.getX() / board.getWidth();
            float y = mConfig.y + ev.getY() / board.getHeight();
            mMoveTrack.add(new PointF(x, y));
            
            // Created with no points. The path is supplied later through genPath.
            mPolyArc = new MyPolyArc(null, 
            		mConfig.color, 1, mConfig.line_width, board);
            mPolyArc.setPaint(mConfig.style, mConfig.color, 10);

            board.startDrawTemp(mPolyArc);
            break;

        case MotionEvent.ACTION_UP:
        	// A MOVE or UP with no stroke in progress only cancels the temporary drawing.
        	if(mPolyArc == null) {
        		board.cancelTemp();
        		break;
        	}
            x = mConfig.x + ev.getX() / board.getWidth();
            y = mConfig.y + ev.getY() / board.getHeight();
            mMoveTrack.add(new PointF(x, y));
            
            // The whole track is copied into an array each time, so path cost grows with stroke
            // length.
            PointF[] pts = new PointF[mMoveTrack.size()];
            mMoveTrack.toArray(pts);
            
            mPolyArc.genPath(pts);
            board.drawTemp();
            board.commitTemp();

            // Resetting here lets the next DOWN begin a fresh stroke.
            mMoveTrack.clear();
            mPolyArc = null;
            break;

        case MotionEvent.ACTION_MOVE:
        	if(mPolyArc == null) {
        		board.cancelTemp();
        		break;
        	}
        	
            // Android batches intermediate samples into one MOVE event. Reading the history keeps
            // fast strokes from losing the points between events.
            int historySize = ev.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                x = mConfig.x + ev.getHistoricalX(i)/ board.getWidth();
                y = mConfig.y + ev.getHistoricalY(i) / board.getHeight();
                mMoveTrack.add(new PointF(x, y));
            }
            
            x = mConfig.x + ev.getX() / board.getWidth();
            y = mConfig.y + ev.getY() / board.getHeight();
            mMoveTrack.add(new PointF(x, y));

            
            PointF[] onpts = new PointF[mMoveTrack.size()];
            mMoveTrack.toArray(onpts);
            
            mPolyArc.genPath(onpts);
            board.drawTemp();
            break;
        // Cancel drops the stroke and falls through to default.
        case MotionEvent.ACTION_CANCEL:
            board.cancelTemp();
            mMoveTrack.clear();
            mPolyArc = null;
        default:
            break;
        }
        return true;
    }

}
