/*
 * Shared helpers for the Robolectric job tests. reset puts the Backend and the app's static login
 * state back before each test, and loginAs stores a technician as a finished login would. waitFor
 * drives the main looper while answers from other threads arrive. follow, list, rows and pull
 * reach into the next started screen and its pull-to-refresh list. texts flattens a view tree into
 * newline-separated strings for the tests to search, and toastText and requested read what the app
 * showed or logged.
 */
package com.solvolin.t.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mengle.lib.wiget.BaseListView;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Store;

/**
 * What the job tests share: the backend stand-in, waiting on requests in flight, a stored login,
 * following to the next screen and reading its list.
 */
public class Jobs {

	/**
	 * Starts the stand-in and clears what a test before left in the app's statics, and the SMS
	 * codes it sent, which would pass for one still on its way: a fresh install.
	 */
	public static void reset() {
		// Backend.start returns the shared Store; its SMS codes are cleared under the Store's own
		// lock, the same lock the tests hold while request threads may use it.
		Store store = Backend.start();
		synchronized (store) {
			store.smsCodes.clear();
		}
		// Both statics are cleared so no test starts logged in; loginAs sets them again.
		GlobalUser.setUser(null);
		App.setIsLogin(false);
	}

	/** Lets the main looper run until the condition holds (requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		// 1500 rounds of about 20 ms give a condition roughly 30 seconds before the test fails;
		// the looper is idled before each check so posted callbacks have run.
		for (int i = 0; i < 1500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	/** The screen just started from an activity, set up (its controller, for tests that pause or end it). */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// getNextStartedActivity also takes the intent off the queue, so a second follow from the
		// same screen reads the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The list inside a screen's BaseListView (R.id.listview). */
	public static ListView list(Activity screen) {
		// getRefreshableView unwraps the pull-to-refresh wrapper to the ListView that holds the
		// adapter and the header and footer rows.
		return ((BaseListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	/** A finger pulling a screen's list down from its top and letting go. */
	public static void pull(Activity screen) {
		ListView lv = list(screen);
		long t = SystemClock.uptimeMillis();
		// The gesture starts at y=10 and moves in steps of 100 up to y=650, each move timed y ms
		// after the down, so the list sees a 640-pixel downward drag before the up at t+700.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 650; y += 100)
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** The data rows a screen's list shows (its header and footer rows left out). */
	@SuppressWarnings("unchecked")
	public static <T> List<T> rows(Activity screen) {
		ListView lv = list(screen);
		List<T> out = new ArrayList<>();
		// Positions run from the first row after the headers to the count less the footers; with
		// one header, two data rows and one footer the count is 4 and positions 1 and 2 are
		// returned.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			out.add((T) lv.getItemAtPosition(i));
		return out;
	}

	/** Waits for a toast whose text holds the given part. */
	public static void waitForToast(String part) {
		// The count check keeps the wait from passing before any toast exists, when toastText
		// would return an empty string.
		waitFor(() -> ShadowToast.shownToastCount() > 0 && toastText().contains(part));
	}

	/** The text of the latest toast (ShowToast puts it in a custom view). */
	public static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return "";
		// A toast without a custom view is read through the shadow's text; one with a view is read
		// by walking its visible TextViews, so that text ends with a newline.
		return toast.getView() == null ? String.valueOf(ShadowToast.getTextOfLatestToast()) : texts(toast.getView());
	}

	/** A stored user as a login leaves it, for a seeded technician (phone 13800000001 has payout info). */
	public static void loginAs(String phone) {
		// The id comes from the Backend's seeded technician row and the token from Backend.token,
		// so this login matches what the Backend holds for that phone; Preferences keeps the same
		// user as a stored login.
		String id = String.valueOf(Backend.store().techByPhone(phone).get("id"));
		GlobalUser.initUser(phone, phone, id, "0", Backend.token(phone), "", "", "", "0");
		Preferences.setUser(GlobalUser.getUser());
		App.setIsLogin(true);
	}

	/** Whether the app sent a request to this address in this test (BaseClient logs each one it posts). */
	public static boolean requested(String url) {
		// The match is exact, so an address with a query string or another host gives false.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("-uuuuuuu-访问地址Url-uuuuuuu-"))
			if (item.msg.equals(url))
				return true;
		return false;
	}

	/** The visible texts of a view tree, one after another. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Invisible and gone views are skipped together with their whole subtree, so hidden rows
		// and panels never appear in the text.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A TextView with text gives that text; an empty one with a hint gives the hint in
			// square brackets; an empty one without a hint adds nothing.
			if (text.getText().length() > 0)
				sb.append(text.getText()).append('\n');
			else if (text.getHint() != null)
				sb.append('[').append(text.getHint()).append("]\n");
		}
		// Children are visited in order, so the texts come out in layout order, which the tests
		// compare with indexOf.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
