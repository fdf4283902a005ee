/*
 * Adds to BaseAdapter a touch flag that setOnTouching records and forwards to an optional
 * listener, and redeclares the four BaseAdapter methods abstract so each subclass must supply
 * them.
 */
package com.solvolin.t.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseControAdapter extends BaseAdapter {

	/**
	 * Public and writable directly, but only a write through setOnTouching reaches the listener.
	 */
	public boolean isOnTouching = false;
	private IsOnTouchingListen touchingListen;

	public void setTouchingListen(IsOnTouchingListen touchingListen) {
		this.touchingListen = touchingListen;
	}

	public void setOnTouching(boolean isOnTouching) {
		this.isOnTouching = isOnTouching;
		if (touchingListen != null) {
			touchingListen.setIsTouching(isOnTouching);
		}
	}

	public interface IsOnTouchingListen {
		void setIsTouching(boolean isTouching);
	}

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
