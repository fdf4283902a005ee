/*
 * Ties each screen to App: it registers in onCreate and calls App.activityFinish on finish and
 * onDestroy. The setContentView(int) override wires the close button, the back-swipe detector and
 * the post-layout callback, so only screens that set content by layout id get them. Every touch
 * passes through dispatchTouchEvent, where the detector can claim a fling before any child sees
 * it. The busy overlay is created on first use and dismissed on destroy.
 */
package com.solvolin.t.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.solvolin.t.app.widget.NetProcessingDialog;

/**
 * Base of every screen: registers with App, closes on the finishBtn() view, swipes right to go back
 * while sideslipping is on, and shows the busy overlay.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Read when the content is set: true lets a swipe to the right close the screen.
	 */
	protected boolean sideslipping = true;
	/**
	 * Set in onDestroy and checked so that onViewInitOver does not run if the screen is destroyed
	 * before the posted callback.
	 */
	protected boolean isDestory = false;
	private NetProcessingDialog netProcessingDialog;
	private GestureDetector backDetector;
	private View noBackView;

	/**
	 * @return id of the view whose click closes the screen, or null for none
	 */
	protected abstract Integer finishBtn();

	/**
	 * Runs once the content has been laid out.
	 */
	protected void onViewInitOver() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().onActivityCreat(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		onContentSet();
	}

	private void onContentSet() {
		// A non-null id must exist in the layout just set, because its view is used without a null
		// check.
		Integer id = finishBtn();
		if (id != null) {
			findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if (sideslipping) {
			backDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// e1 can be null, and a fling that starts on the noBack view is ignored.
					if (e1 == null || isNoBack(e1))
						return false;
					float dx = e2.getX() - e1.getX();
					// Closes only on a rightward fling longer than a third of the window width and
					// more than twice as wide as it is tall; on a 1080-pixel window, dx must
					// exceed 360.
					if (dx > getWindow().getDecorView().getWidth() / 3 && dx > 2 * Math.abs(e2.getY() - e1.getY())) {
						finish();
						return true;
					}
					return false;
				}
			});
		}
		// Posting to the decor view runs the callback in a later message, after the layout that
		// setContentView scheduled.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (!isDestory)
					onViewInitOver();
			}
		});
	}

	private boolean isNoBack(MotionEvent ev) {
		if (noBackView == null)
			return false;
		Rect rect = new Rect();
		noBackView.getGlobalVisibleRect(rect);
		return rect.contains((int) ev.getRawX(), (int) ev.getRawY());
	}

	/**
	 * A swipe that starts on this view does not close the screen.
	 */
	protected void disableBack(View view) {
		// Only one view is exempt at a time; a later call replaces it.
		noBackView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A fling the detector takes returns true here, so children never receive that event.
		if (backDetector != null && backDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	protected void showNetProcDiag() {
		showNetProcDiag("请稍候...");
	}

	protected void showNetProcDiag(String text) {
		if (netProcessingDialog == null) {
			// Created on the first call and reused for every later show.
			netProcessingDialog = new NetProcessingDialog(this);
			netProcessingDialog.setParent(getWindow().getDecorView());
		}
		netProcessingDialog.show(text);
	}

	protected void closeNetProcDiag() {
		if (netProcessingDialog != null)
			netProcessingDialog.dismiss();
	}

	/**
	 * Finishes without leaving App's list; App.activityExit clears the list itself.
	 */
	public void superFinish() {
		super.finish();
	}

	@Override
	public void finish() {
		App.getInstance().activityFinish(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		isDestory = true;
		closeNetProcDiag();
		App.getInstance().activityFinish(this);
		super.onDestroy();
	}
}
