/*
 * Draws a pill-shaped on/off switch and flips it on each click. A click calls setOn with the
 * opposite state, which redraws, and only then calls the listener, so the listener always gets the
 * new value. onMeasure asks for a size, and onDraw sizes the track and knob from whatever size the
 * view finally gets.
 */
package com.solvolin.t.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下切换，切换后通知监听；setOn 只改状态不通知
 */
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private static final int COLOR_ON = 0xFF4CD964;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_KNOB = 0xFFFFFFFF;

	private boolean isOn;
	private OnSwitchStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOn(!isOn);
				if (listener != null) {
					listener.onSwitchStateChange(isOn);
				}
			}
		});
	}

	public void setOn(boolean on) {
		isOn = on;
		invalidate();
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Density turns dp into pixels, so at density 2 the view asks for 104 by 64 px.
		// resolveSize keeps an exact size from the parent, or caps the request at an at-most
		// limit.
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Half the height is the corner radius, which makes the track ends round, and also the
		// knob's centre height. For h = 64, r = 32 and the knob radius is 30, which leaves a 2 px
		// rim.
		float r = h / 2;
		paint.setColor(isOn ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(COLOR_KNOB);
		float cx = isOn ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}
}
