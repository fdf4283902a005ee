/*
 * A scroll view that lets a DispatchTouchLister freeze vertical movement. While the listener
 * returns true, each event's Y is replaced by the last Y seen when it returned false, so the
 * scroll view sees only horizontal motion.
 */
package com.solvolin.t.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewContro extends ScrollView {

    public ScrollViewContro(Context context) {
        super(context);
    }
    public ScrollViewContro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    float y = 0f;
    float x = 0f;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With no listener set, every event only updates the stored Y and passes through
        // unchanged.
        if (touchLister != null && touchLister.dispatchTouch()) {
            x = ev.getX();
            ev.setLocation(x, y);
        } else {
            y = ev.getY();
        }

        return super.dispatchTouchEvent(ev);
    }

    private DispatchTouchLister touchLister;

    public void setTouchLister(DispatchTouchLister touchLister) {
        this.touchLister = touchLister;
    }

    public interface DispatchTouchLister {
        boolean dispatchTouch();
    }
}
