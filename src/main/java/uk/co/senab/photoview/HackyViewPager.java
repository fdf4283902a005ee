/*
 * Delegates touch interception to ViewPager. When that throws IllegalArgumentException it answers
 * false, so the pager leaves the gesture to its child instead of crashing.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 放大图片时 PhotoView 和 ViewPager 抢触摸，ViewPager 偶尔会抛 IllegalArgumentException（pointerIndex out of range），这里吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
