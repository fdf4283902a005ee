/*
 * Gives every page two hooks with do-nothing defaults, so a host can hand push messages and key-up
 * events to any page, and each page overrides only the hooks it needs.
 */
package com.solvolin.t.app.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.solvolin.t.app.model.PushDataModel;

/**
 * A page of MainActivity's tabs or of TechHomePageActivity.
 */
public abstract class BasePageFragment extends Fragment {

	/**
	 * A push message that MainActivity hands to every tab; ignored unless a tab overrides it.
	 */
	public void onReceivePushMsg(PushDataModel model) {
	}

	/**
	 * @return true when the page has handled the key
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
