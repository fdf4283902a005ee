/*
 * Shows one image through an image matrix that starts as a centred fit and is then changed by
 * touch. Fitting runs whenever a drawable is set or the view size changes, and it records fitScale
 * as the lowest allowed zoom. Each move either translates the matrix or scales it about the
 * midpoint of the first two fingers. keepInBounds then corrects the position before the matrix is
 * applied. The bounds are the view size, narrowed by any screen width or height that has been set.
 */
package com.solvolin.t.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 看大图：图片先居中放满，单指拖动，双指缩放（不小于放满时的大小，最大 4 倍），拖动范围限在屏幕内
 */
public class DragImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Activity mActivity;
	private int screen_W;
	private int screen_H;
	private Matrix matrix;
	private float fitScale = 1f;
	private int mode = NONE;
	private float lastX, lastY, lastDist;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
	}

	/** 用 activity 的屏幕大小作为拖动范围，直到 setScreen_W/H 给出更准的值 */
	public void setmActivity(Activity activity) {
		mActivity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (screen_W == 0) {
			screen_W = dm.widthPixels;
		}
		if (screen_H == 0) {
			screen_H = dm.heightPixels;
		}
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// 父类构造里也会调到这里，那时 matrix 还没建
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// The smaller ratio makes both sides fit. For example a 1000×500 image in a 500×500 view
		// gets min(0.5, 1.0) = 0.5, so it shows as 500×250 and is moved down by (500 − 250) / 2 =
		// 125.
		fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getDrawable() == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastDist = spacing(ev);
			// When the fingers start closer than 10 px the mode isn't changed, so the zoom ratio
			// never divides by a near-zero starting distance.
			if (lastDist > 10f) {
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.postTranslate(ev.getX() - lastX, ev.getY() - lastY);
				lastX = ev.getX();
				lastY = ev.getY();
			} else if (mode == ZOOM && ev.getPointerCount() > 1) {
				float dist = spacing(ev);
				float current = currentScale();
				// The wanted scale is clamped between fitScale and four times fitScale, and the
				// matrix is scaled by its ratio to the current scale. For example fitScale 0.5,
				// current 1.5 and fingers moving from 100 to 200 px apart ask for 3.0; that is
				// clamped to 2.0, so f = 2.0 / 1.5 ≈ 1.33.
				float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, current * dist / lastDist));
				float f = target / current;
				matrix.postScale(f, f, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
				lastDist = dist;
			}
			keepInBounds();
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的那根手指接着拖
			int left = ev.getActionIndex() == 0 ? 1 : 0;
			lastX = ev.getX(left);
			lastY = ev.getY(left);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	/**
	 * The x scale alone gives the zoom because the matrix is only ever scaled uniformly and
	 * translated, never rotated.
	 */
	private float currentScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private float spacing(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 图片比范围小就居中，比范围大就不让边缘露出空白 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		float bw = screen_W > 0 ? Math.min(screen_W, getWidth()) : getWidth();
		float bh = screen_H > 0 ? Math.min(screen_H, getHeight()) : getHeight();
		float dx = 0, dy = 0;
		// For example with bw 500, an image 400 wide at left 20 moves by (500 − 400) / 2 − 20 = 30
		// and ends up centred, while one 800 wide at left 10 moves by −10 so its left edge meets
		// 0.
		if (r.width() <= bw) {
			dx = (bw - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < bw) {
			dx = bw - r.right;
		}
		if (r.height() <= bh) {
			dy = (bh - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < bh) {
			dy = bh - r.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
