package com.solvolin.t.app;

import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the backend stand-in, waiting on requests in flight, a stored login.
 */
public class Jobs {

	/** Starts the stand-in and clears what a test before left in the app's statics: a fresh install. */
	public static void reset() {
		Backend.start();
		GlobalUser.setUser(null);
		App.setIsLogin(false);
	}

	/** Lets the main looper run until the condition holds (requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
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

	/** Waits for a toast whose text holds the given part. */
	public static void waitForToast(String part) {
		waitFor(() -> ShadowToast.shownToastCount() > 0 && toastText().contains(part));
	}

	/** The text of the latest toast (ShowToast puts it in a custom view). */
	public static String toastText() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return "";
		return toast.getView() == null ? String.valueOf(ShadowToast.getTextOfLatestToast()) : texts(toast.getView());
	}

	/** A stored user as a login leaves it, for a seeded technician (phone 13800000001 has payout info). */
	public static void loginAs(String phone) {
		String id = String.valueOf(Backend.store().techByPhone(phone).get("id"));
		GlobalUser.initUser(phone, phone, id, "0", Backend.token(phone), "", "", "", "0");
		Preferences.setUser(GlobalUser.getUser());
		App.setIsLogin(true);
	}

	/** The visible texts of a view tree, one after another. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0)
				sb.append(text.getText()).append('\n');
			else if (text.getHint() != null)
				sb.append('[').append(text.getHint()).append("]\n");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
