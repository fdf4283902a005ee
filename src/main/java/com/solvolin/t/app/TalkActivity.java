/*
 * Shows a static layout with the base screen behaviour: nav_left_btn closes it, and a right swipe
 * goes back.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 用户协议: the service terms, opened from the login screen.
 */
public class TalkActivity extends BaseActivity {

	public static void open(Context context) {
		Intent intent = new Intent(context, TalkActivity.class);
		// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, so this
		// expects an Activity.
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}
}
