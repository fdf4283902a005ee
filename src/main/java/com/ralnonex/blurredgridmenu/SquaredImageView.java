/*
 * Measures as a normal ImageView, then forces the height to the measured width, so a
 * 120-pixel-wide cell is also 120 pixels tall.
 */
package com.ralnonex.blurredgridmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 高度等于宽度的 ImageView
 */
public class SquaredImageView extends ImageView {

	public SquaredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
