/*
 * A list view that holds every touch event at a fixed Y while its BaseControAdapter reports a
 * touch in progress, so only horizontal movement reaches the list. The fixed Y is the last one
 * seen outside that state. The adapter is captured through either setAdapter overload, and with
 * any other adapter the events pass through unchanged.
 */
package com.solvolin.t.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.solvolin.t.app.adapter.BaseControAdapter;
import com.mengle.lib.wiget.BaseListView;

/**
 *listview 防止嵌套引起的滑动冲突
 * */
public class BaseListViewContro extends BaseListView {
    BaseControAdapter adapter = null;
    public BaseListViewContro(Context context) {
        this(context, null);
    }

    public BaseListViewContro(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setAdapter(BaseControAdapter adapter) {
    	super.setAdapter(adapter);
    	this.adapter = adapter;
    }
    
    @Override
	public void setAdapter(ListAdapter adapter) {
    	// Sends BaseControAdapter instances through the typed overload so they are kept for touch
    	// handling.
    	if(adapter instanceof BaseControAdapter){
    		BaseControAdapter controAdapter = (BaseControAdapter)adapter;
    		setAdapter(controAdapter);
    	}else{
    		super.setAdapter(adapter);
    	}
	}
    private float y = 0f;
    private float x = 0f;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	if(adapter != null){
    		// While touching, the event is rewritten with its own X and the stored Y; a move from
    		// y=100 to y=140 is delivered at y=100.
    		if(adapter.isOnTouching){
    			x= ev.getX();
                ev.setLocation(x, y);
    		}else {
    			// Otherwise this Y becomes the reference for later held events.
    			y = ev.getY();
			}
    	}
    	return super.dispatchTouchEvent(ev);
    }

}
