/*
 * Turns touch gestures into an adjustable crop rectangle shown as a temporary drawing on the
 * PaintBoard. drawing() routes each event by mState. In IDLE, a DOWN either starts a new rectangle
 * by dragging (INIT) or, once a rectangle exists, grabs its nearest corner (MOVE). A second finger
 * switches to COMMIT. The init and move handlers keep mBounds in board-relative units plus the
 * config offset, and push it to mCropDraw. A two-finger pinch whose fingers end clearly closer
 * than they started reports mBounds to the CropListener.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.CropDraw;
import com.alderia.ezscreenshot.drawing.PaintBoard;

public class Crop extends DrawingMethod {

    private static final int IDLE = 0;
    private static final int INIT = 1;
    private static final int MOVE = 2;
    private static final int COMMIT = 3;
    /**
     * Current gesture phase. Each handler returns it to IDLE when its gesture ends or is
     * cancelled.
     */
    int mState;

    CropDraw mCropDraw;

    /**
     * Anchor (x1,y1) and dragged corner (x2,y2) of the first drag, which calcPoints orders into
     * mBounds. Later corner drags change mBounds directly and leave these four values untouched.
     */
    float x1, y1;
    float x2, y2;
    /**
     * Corner chosen by calMoveVertix on DOWN and used by moveWithVertix for the rest of that drag.
     */
    int mMoveVertix;
    /**
     * Last touch point of a corner drag. It is advanced on each MOVE so that offsets are measured
     * step by step.
     */
    PointF mDown = new PointF();
    /**
     * Positions of pointers 0 and 1 at ACTION_POINTER_DOWN, compared with their positions at
     * ACTION_POINTER_UP.
     */
    PointF mDown0 = new PointF();
    PointF mDown1 = new PointF();

    RectF mBounds = new RectF();
    /**
     * Returns the live rectangle, so it changes with later gestures.
     */
    public RectF getBounds() {
        return mBounds;
    }

    CropListener mListener;
    
    
    static final int TOP_LEFT = 0;
    static final int TOP_RIGHT = 1;
    static final int BOTTOM_RIGHT = 2;
    static final int BOTTOM_LEFT = 3;
    
    public Crop(MethodConfig cfg, CropListener l) {
        super(cfg);
        mState = IDLE;
        mListener = l;
    }
    
    /**
     * Orders the two corners so that left <= right and top <= bottom. A drag from (0.6,0.2) to
     * (0.3,0.5) gives left 0.3, top 0.2, right 0.6, bottom 0.5.
     */
    protected void calcPoints() {
        float rfLeft = Math.min(x1, x2);
        float rfRight = Math.max(x1, x2);
        float rfTop = Math.min(y1, y2);
        float rfBottom = Math.max(y1, y2);
        mBounds.set(rfLeft, rfTop, rfRight, rfBottom);
    }
    
    
    public interface CropListener {
        public String cropFinished(Crop crop, RectF bounds);
    }


    /**
     * Starts from a given rectangle instead of a drag. mCropDraw is then non-null, so the next
     * DOWN in IDLE takes the corner-drag path.
     */
    public void init(PaintBoard board, RectF bounds) {
        mCropDraw = new CropDraw(10, board);

        mCropDraw.updateBounds(bounds);
        x1 = bounds.left;
        y1 = bounds.top;
        x2 = bounds.right;
        y2 = bounds.bottom;
        calcPoints();
        board.startDrawTemp(mCropDraw);
        board.drawTemp();
    }

    /**
     * Handles the first drag. DOWN collapses both corners onto the touch point, MOVE stretches the
     * second corner and redraws, and UP fixes it and returns to IDLE. Cancel discards the
     * temporary drawing and nulls mCropDraw, so the next DOWN starts over.
     */
    private void init(PaintBoard board, MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Touch x divided by board width, plus the config offset. For example, x 540 on a
            // 1080-wide board with offset 0 gives 0.5.
            x2 = x1 = mConfig.x + ev.getX() / board.getWidth();
            y2 = y1 = mConfig.y + ev.getY() / board.getHeight();
            calcPoints();

            mCropDraw = new CropDraw(10, board);
            mCropDraw.updateBounds(mBounds);
            board.startDrawTemp(mCropDraw);
            board.drawTemp();
            break;

        case MotionEvent.ACTION_UP:
            x2 = mConfig.x + ev.getX() / board.getWidth();
            y2 = mConfig.y + ev.getY() / board.getHeight();
            calcPoints();
            
            mCropDraw.updateBounds(mBounds);
            mState = IDLE;
            break;

        case MotionEvent.ACTION_MOVE:
            x2 = mConfig.x + ev.getX() / board.getWidth();
            y2 = mConfig.y + ev.getY() / board.getHeight();
            calcPoints();
            
            mCropDraw.updateBounds(mBounds);
            board.drawTemp();
            break;

        case MotionEvent.ACTION_CANCEL:
            board.cancelTemp();
            mCropDraw = null;
            mState = IDLE;
        default:
            break;
        }
    }

    /**
     * Chooses the corner nearest pt by squared distance. Ties keep the earlier candidate in the
     * order top-left, top-right, bottom-left, bottom-right. With bounds (0,0,1,1) and pt (0.9,0.2)
     * the distances are 0.85, 0.05, 1.45 and 0.65, so TOP_RIGHT wins.
     */
    private void calMoveVertix(PointF pt) {
        float x = pt.x;
        float y = pt.y;
        float d1 = (x - mBounds.left) * (x - mBounds.left) + (y - mBounds.top) * (y-mBounds.top);
        float d2 = (x - mBounds.right) * (x - mBounds.right) + (y-mBounds.top) * (y-mBounds.top);
        float d3 = (x - mBounds.left) * (x - mBounds.left) + (y-mBounds.bottom) * (y-mBounds.bottom);
        float d4 = (x - mBounds.right) * (x - mBounds.right) + (y-mBounds.bottom) * (y-mBounds.bottom);
        
        float mind = d1;
        mMoveVertix = TOP_LEFT;
        if(d1 > d2) {
            mind = d2;
            mMoveVertix = TOP_RIGHT;
        }
        if(d3 < mind) {
            mind = d3;
            mMoveVertix = BOTTOM_LEFT;
        }
        if(d4 < mind) {
            mind = d4;
            mMoveVertix = BOTTOM_RIGHT;
        }
    }
    
    /**
     * Shifts the two edges that meet at the chosen corner. Each edge moves only if it stays
     * strictly on its side of the opposite edge, which keeps width and height positive. A step
     * that would cross is dropped whole rather than clamped: top 0.2, bottom 0.5 and offsetY 0.4
     * leave top at 0.2.
     */
    private void moveWithVertix(float offsetX, float offsetY) {
        switch(mMoveVertix) {
        case TOP_LEFT: 
            if(mBounds.top + offsetY < mBounds.bottom) {
                mBounds.top += offsetY;
            }
            if(mBounds.left + offsetX < mBounds.right) {
                mBounds.left += offsetX;
            }
            break;
        case TOP_RIGHT: 
            if(mBounds.top + offsetY < mBounds.bottom) {
                mBounds.top += offsetY;
            }
            if(mBounds.right + offsetX > mBounds.left) {
                mBounds.right += offsetX;
            }
            break;
        case BOTTOM_RIGHT: 
            if(mBounds.bottom + offsetY > mBounds.top) {
                mBounds.bottom += offsetY;
            }
            if(mBounds.right + offsetX > mBounds.left) {
                mBounds.right += offsetX;
            }
            break;
        case BOTTOM_LEFT: 
            if(mBounds.bottom + offsetY > mBounds.top) {
                mBounds.bottom += offsetY;
            }
            if(mBounds.left + offsetX < mBounds.right) {
                mBounds.left += offsetX;
            }
            break;
        default: assert false;
        }
    }
    
    
    private void move(PaintBoard board, MotionEvent ev) {
        // A second finger hands the event to commit, and the switch below still runs on the same
        // event.
        if (ev.getPointerCount() >=2) {
            mState = COMMIT;
            commit(board, ev);
        }

        float x;
        float y;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDown.x = mConfig.x + ev.getX() / board.getWidth();
            mDown.y = mConfig.y + ev.getY() / board.getHeight();
            calMoveVertix(mDown);
            break;

        case MotionEvent.ACTION_UP:
            x = mConfig.x + ev.getX() / board.getWidth();
            y = mConfig.y + ev.getY() / board.getHeight();
            moveWithVertix( x - mDown.x, y - mDown.y);
            
            mCropDraw.updateBounds(mBounds);
            mState = IDLE;
            board.drawTemp();
            break;

        case MotionEvent.ACTION_MOVE:
            x = mConfig.x + ev.getX() / board.getWidth();
            y = mConfig.y + ev.getY() / board.getHeight();
            // The offset is taken from the previous event and mDown is advanced afterwards, so the
            // corner follows the finger step by step.
            moveWithVertix(x - mDown.x, y - mDown.y);
            
            mCropDraw.updateBounds(mBounds);
            board.drawTemp();
            mDown.x = x;
            mDown.y = y;
            break;
        case MotionEvent.ACTION_CANCEL:
            mState = IDLE;
            break;
        }
    }

    private void commit(PaintBoard board, MotionEvent ev) {
        // With fewer than two pointers there is nothing to compare, so the gesture ends.
        if (ev.getPointerCount() < 2) {
            mState = IDLE;
            return;
        }
        
        // getActionMasked strips the pointer index, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            mDown0.x = mConfig.x + ev.getX(0) / board.getWidth();
            mDown0.y = mConfig.y + ev.getY(0) / board.getHeight();
            mDown1.x = mConfig.x + ev.getX(1) / board.getWidth();
            mDown1.y = mConfig.y + ev.getY(1) / board.getHeight();
            break;
        
        case MotionEvent.ACTION_POINTER_UP:
            float x0 = mConfig.x + ev.getX(0) / board.getWidth();
            float y0 = mConfig.y + ev.getY(0) / board.getHeight();
            // These locals shadow the x1 and y1 fields, which stay unchanged.
            float x1 = mConfig.x + ev.getX(1) / board.getWidth();
            float y1 = mConfig.y + ev.getY(1) / board.getHeight();
            
            // d1 and d2 are the squared finger distances before and after, in normalized units.
            // Fingers 0.5 apart closing to 0.1 give 0.25 against 0.01 + 0.05, so the listener
            // fires. Its returned String is ignored.
            float d1 = (mDown0.x - mDown1.x) * (mDown0.x - mDown1.x) 
                    +  (mDown0.y - mDown1.y) * (mDown0.y - mDown1.y);
            float d2 = (x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1);
            // A pinch that brings the two fingers closer finishes the crop
            if (d1 > d2 + 0.05f) {
                mListener.cropFinished(Crop.this, mBounds);
            }
            
            mState = IDLE;
            break;
            
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mState = IDLE;
        }
    }

    
    /**
     * A DOWN starts a new rectangle or, if one exists, a corner drag. Otherwise a multi-finger
     * event enters COMMIT. The state is assigned after the call, so it overrides any state the
     * call itself set.
     */
    private void processIdle(PaintBoard board, MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if(mCropDraw == null) {
                this.init(board, ev);
                mState = INIT;
            } else {
                this.move(board, ev);
                mState = MOVE;
            }
        } else if(ev.getPointerCount() >= 2) {
            this.commit(board, ev);
            mState = COMMIT;
        }
    }
    
    /**
     * Always reports the event as consumed.
     */
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        switch (mState) {
        case IDLE:
            this.processIdle(board, ev);
            break;
            
        case INIT:
            this.init(board, ev);
            break;
        case MOVE:
            this.move(board, ev);
            break;

        case COMMIT:
            this.commit(board, ev);
            break;

        default:
            assert false;
        }
        return true;
    }
}
