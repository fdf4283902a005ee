/*
 * Handles the app's push broadcast. It reads a PushDataModel extra, shows its title as a long
 * toast, and then opens MainActivity, passing the model and a PUSH flag. When a task belonging to
 * this app is found, MainActivity is started with NEW_TASK and CLEAR_TOP; otherwise it is started
 * as a launcher entry.
 */
package com.solvolin.t.app.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.solvolin.t.app.App;
import com.solvolin.t.app.MainActivity;
import com.solvolin.t.app.model.PushDataModel;
import com.solvolin.utils.ShowToast;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Only broadcasts with exactly this action are handled; all others are ignored.
	 */
	public static String INTENT_PUSH = "com.solvolin.t.app.PUSH";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (INTENT_PUSH.equals(intent.getAction())) {
			// The extra must be present, because a null model makes reading its title throw.
			PushDataModel model = intent.getParcelableExtra("model");
			ShowToast.alertLongOfWhite(context, model.title);

			if (checkAppRun(context)) {
				Intent push = new Intent();
				push.putExtra("model", model);
				push.putExtra("PUSH", true);
				push.setClass(context, MainActivity.class);
				// app在后台
				push.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(push);
			} else {
				Intent push = new Intent();
				push.putExtra("model", model);
				push.putExtra("PUSH", true);
				push.setAction(Intent.ACTION_MAIN);
				push.addCategory(Intent.CATEGORY_LAUNCHER);
				push.setComponent(new ComponentName("com.solvolin.t.app", "com.solvolin.t.app.MainActivity"));
				// NEW_TASK is needed because a receiver's context is not an activity.
				push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(push);
			}
		}
	}

	/**
	 * App是否在后台运行
	 * 
	 * @param context
	 * @return
	 */
	private boolean checkAppRun(Context context) {
		ActivityManager m = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running task the system will report.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = m
				.getRunningTasks(Integer.MAX_VALUE);
		boolean result = false;
		// Stops at the first task whose top and base activities both belong to this app's package.
		for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
			if (info.topActivity.getPackageName().equals(
					App.getInstance().getPackageName())
					&& (info.baseActivity.getPackageName().equals(
							App.getInstance().getPackageName()))) {
				result = true;
				break;
			}
		}
		return result;
	}
}
