/*
 * Slides the row by scrolling its own content, using touches the list forwards to
 * onRequireTouchEvent. The delete area's width is the furthest it can scroll.
 */
package com.solvolin.Sliding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.cheshang8.library.R;

/**
 * 侧滑删除的一行：内容在左，右边藏着删除区（R.id.layoutDelete），跟着手指向左滑出，松手时过半就停在展开处，否则收回
 */
public class SlideView extends LinearLayout {

	private View layoutDelete;
	/**
	 * X of the previous event; each MOVE scrolls by the change since then.
	 */
	private int lastX;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
		layoutDelete = findViewById(R.id.layoutDelete);
	}

	/** 立刻收回 */
	public void shrinkNow() {
		scrollTo(0, 0);
	}

	/** 列表把落在这一行上的触摸转过来 */
	public void onRequireTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int max = layoutDelete.getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left lowers x and raises the scroll: from scroll 10 with lastX 200,
			// x 180 gives 30, which is then clamped to 0..max.
			int newScrollX = getScrollX() + lastX - x;
			scrollTo(Math.max(0, Math.min(max, newScrollX)), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With a 160-pixel delete area, releasing at scroll 81 opens fully and at 80 it
			// closes.
			scrollTo(getScrollX() > max / 2 ? max : 0, 0);
			break;
		}
	}
}
