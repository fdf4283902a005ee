/*
 * Runs a three-state machine in onTouchEvent: idle, pulling and refreshing. A downward drag that
 * starts with the list at its top is halved and added as top padding, which moves the rows down.
 * dispatchDraw centres the status text in that added space. Releasing past the threshold switches
 * to refreshing with a fixed space and calls the listener; anything else returns to idle. While
 * refreshing, all touches go straight to ListView until onRefreshComplete.
 */
package com.solvolin.libs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉刷新的 ListView：在顶部下拉时列表整体下移，空出的地方写着“下拉刷新”/“松开刷新”，
 * 松开即调用 onRefresh 并显示“正在刷新...”，直到 onRefreshComplete。不加表头，行号不变。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_REFRESHING = 2;

	private OnRefreshListener onRefreshListener;
	private int state = STATE_IDLE;
	/**
	 * Y where the pull began; -1 means this gesture cannot pull yet.
	 */
	private float startY = -1;
	private int pullDistance;
	/**
	 * Pull needed to refresh, 60dp. At density 2 that is 120 pixels of space, which takes 240
	 * pixels of finger travel because the drag is halved.
	 */
	private int threshold;
	private int barHeight;
	/**
	 * Top padding from construction; the pull space is always added to this base, never to the
	 * current padding.
	 */
	private int basePaddingTop;
	private Paint textPaint;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		barHeight = (int) (40 * density);
		basePaddingTop = getPaddingTop();
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(0xFF888888);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		state = STATE_IDLE;
		setTopSpace(0);
	}

	private void setTopSpace(int space) {
		setPadding(getPaddingLeft(), basePaddingTop + space, getPaddingRight(), getPaddingBottom());
	}

	private boolean isAtTop() {
		// At the top when the first item is visible and its top edge is not above the padding, or
		// when the list has no children.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != STATE_REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A gesture that starts mid-list can still pull if the list reaches the top during
				// the same gesture, which MOVE handles.
				startY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && isAtTop()) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// Halved so the list moves at half the finger's speed: 300 pixels of drag
					// gives 150 pixels of space.
					pullDistance = (int) ((ev.getY() - startY) / 2);
					if (pullDistance > 0) {
						state = STATE_PULL;
						setTopSpace(pullDistance);
						// Consuming the move keeps ListView from scrolling while pulling.
						return true;
					} else if (state == STATE_PULL) {
						// Dragging back above the start point ends the pull and removes the space.
						onRefreshComplete();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == STATE_PULL) {
					// 下拉时列表没收到 MOVE，补一个 CANCEL，免得松手被当成点击
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					// Only a real UP past the threshold, with a listener set, refreshes; CANCEL or
					// a short pull snaps back.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= threshold
							&& onRefreshListener != null) {
						state = STATE_REFRESHING;
						setTopSpace(barHeight);
						onRefreshListener.onRefresh();
					} else {
						onRefreshComplete();
					}
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (state != STATE_IDLE) {
			String text = state == STATE_REFRESHING ? "正在刷新..."
					: (pullDistance >= threshold ? "松开刷新" : "下拉刷新");
			// Centres the text vertically in the added space: with a base of 0 and padding 40, the
			// text's middle lands at y 20.
			float y = basePaddingTop + (getPaddingTop() - basePaddingTop) / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, textPaint);
		}
	}
}
