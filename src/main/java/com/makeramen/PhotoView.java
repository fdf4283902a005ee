/*
 * Draws the image clipped to the largest circle centred in the view; for a 100×60 view that is a
 * circle of radius 30 centred at (50, 30).
 */
package com.makeramen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按视图内切圆裁剪
 */
public class PhotoView extends ImageView {

	private final Path clip = new Path();

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		clip.reset();
		clip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// Save and restore bracket the clip so it applies only to the image drawn in between.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
