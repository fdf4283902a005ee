/*
 * A scroll view that does not intercept touches falling inside a chosen view, so that view keeps
 * its own gestures. The hit test converts the event into window coordinates and compares them with
 * the view's window bounds.
 */
package com.solvolin.t.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 用来解决与水平滚动铺子的滚动冲突
 *
 */
public class ScrollViewForSlider extends ScrollView {

	View disableView;

	public void setdisableView(View view) {
		this.disableView = view;
	}

	public ScrollViewForSlider(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	View.OnTouchListener mGestureListener;

	/**
	 * Treats a scroll as vertical when the Y distance is at least the X distance.
	 */
	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return Math.abs(distanceY) >= Math.abs(distanceX);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (disableView != null) {
			int[] dispatcherLoc = new int[2];
			disableView.getLocationInWindow( dispatcherLoc );

			int[] parentLoc = new int[2];
			getLocationInWindow( parentLoc );

			// Event coordinates are relative to this view, so adding its window offset puts them
			// in the same space as dispatcherLoc; a touch at x=20 in a scroll view at window x=30
			// lands at 50, inside a disabled view spanning 40 to 140.
			float mX = ev.getX() + parentLoc[0];
			// Uses the measured size, so bounds are valid only after layout.
			float size1 = dispatcherLoc[0] + disableView.getMeasuredWidth();

			float mY = ev.getY() + parentLoc[1];
			float size2 = dispatcherLoc[1] + disableView.getMeasuredHeight();

			if (mX >= dispatcherLoc[0] && mX <= size1) {
				if (mY >= dispatcherLoc[1] && mY <= size2) {
					// Returning false leaves the gesture to the child; points on the edges count
					// as inside.
					return false;
				}
			}
		}
		return super.onInterceptTouchEvent( ev );
	}

}
