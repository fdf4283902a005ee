package com.solvolin.t.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the backend stand-in, sends the intent the home screen would send to the launcher
 * activity that the manifest names, follows the screens it opens until they settle, and prints the
 * screens it went through and the top one with its visible texts ([hint] for an empty field).
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws IndexOutOfBoundsException when the manifest declares no launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		Activity top = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		StringBuilder path = new StringBuilder(top.getClass().getSimpleName());
		// 100 rounds with a 30 ms sleep give background work about three seconds in all; the loop
		// never ends early, even after the screens stop changing.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			// Runs tasks posted to the main looper, such as results handed back from other
			// threads, before the check for a started activity.
			ShadowLooper.idleMainLooper();
			// This consumes the recorded intent, so each start is followed once; only the current
			// top is asked, so starts recorded by earlier activities are dropped.
			Intent next = shadowOf(top).getNextStartedActivity();
			// Intents without an explicit component are skipped.
			if (next != null && next.getComponent() != null) {
				top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				path.append(" > ").append(top.getClass().getSimpleName());
			}
		}
		StringBuilder out = new StringBuilder("\n=== 会养车技师端 (" + RuntimeEnvironment.getApplication().getPackageName()
				+ "), started against the backend stand-in ===\n");
		out.append("Screens opened: ").append(path).append('\n');
		out.append("On top: ").append(top.getClass().getSimpleName()).append('\n');
		out.append(indent(Jobs.texts(top.getWindow().getDecorView())));
		// Only the most recent dialog is reported, and only while it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			out.append("Dialog:\n").append(indent(Jobs.texts(dialog.getWindow().getDecorView())));
		if (ShadowToast.shownToastCount() > 0)
			out.append("Last toast: ").append(Jobs.toastText().trim().replace('\n', ' ')).append('\n');
		System.out.println(out);
	}

	private static String indent(String lines) {
		// The lookahead leaves empty lines untouched, e.g. "a\n\nb" becomes "    a\n\n    b".
		return lines.replaceAll("(?m)^(?=.)", "    ");
	}
}
