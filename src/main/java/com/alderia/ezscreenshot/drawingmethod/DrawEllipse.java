/*
 * Drawing method that returns false for every touch event and leaves the board untouched.
 */
package com.alderia.ezscreenshot.drawingmethod;

import android.view.MotionEvent;

import com.alderia.ezscreenshot.drawing.PaintBoard;

public class DrawEllipse extends DrawingMethod {

    public DrawEllipse(MethodConfig cfg) {
        super(cfg);
    }

    @Override
    public boolean drawing(PaintBoard board, MotionEvent ev) {
        return false;
    }

}
