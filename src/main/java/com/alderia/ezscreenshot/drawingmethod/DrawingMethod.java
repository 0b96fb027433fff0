/*
 * Base for the touch-driven drawing tools. Each tool holds a private copy of its MethodConfig, and
 * a flag mapping lets a tool be recreated by kind.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.view.MotionEvent;

import com.alderia.ezscreenshot.FreeDraw;
import com.alderia.ezscreenshot.drawing.PaintBoard;

public abstract class DrawingMethod {
    protected MethodConfig mConfig;
    public DrawingMethod(MethodConfig cfg) {
        // Copying keeps later edits to the caller's config out of this method. It also keeps this
        // method's own changes, such as pan offsets, out of the caller's config.
        mConfig = cfg.copy();
    }
    
    public void updateConfig(MethodConfig cfg) {
        mConfig = cfg.copy();
    }
    public abstract boolean drawing(PaintBoard board, MotionEvent ev);
    
    
    public static final int getMethodFlag(DrawingMethod m) {
    	return (m instanceof DrawEllipse? 1 :
    		(m instanceof DrawImage ? 2 :
    		(m instanceof DrawLine ? 3 :
    		(m instanceof Resize ? 4 :
    		(m instanceof DrawNothingButMove ? 5 :
    		(m instanceof DrawPolyline ? 6 :
    		(m instanceof DrawRectangle ? 7 :
    		(m instanceof DrawText ? 8 : -1))))))));
	}
    
    /**
     * Flags 4 and -1 have no case here, so they return null. fd is passed on as the
     * PhotoMoveHandler for flag 5.
     */
    public static final DrawingMethod getMethod(int flag, MethodConfig cfg, FreeDraw fd) {
    	DrawingMethod m = null;
    	switch(flag) {
	    	case 1: m = new DrawEllipse(cfg); break;
	    	case 2: m = new DrawImage(cfg); break;
	    	case 3: m = new DrawLine(cfg); break;
	    	case 6: m = new DrawPolyline(cfg); break;
	    	case 7: m = new DrawRectangle(cfg); break;
	    	case 8: m = new DrawText(cfg); break;
	    	case 5: m = new DrawNothingButMove(cfg, fd); break;
    	}
    	return m;
	}

}
