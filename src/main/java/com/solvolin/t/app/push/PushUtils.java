/*
 * Turns push handling on or off by enabling or disabling the PushReceiver component through the
 * package manager. DONT_KILL_APP keeps the running app alive during the change. The package
 * manager keeps the setting for the installed package until the opposite call.
 */
package com.solvolin.t.app.push;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.solvolin.t.app.App;

/**
 * Push messages arrive as the com.solvolin.t.app.PUSH broadcast that PushReceiver takes; pushing is
 * started and stopped by turning that receiver on and off.
 */
public class PushUtils {

	public static void startPush() {
		setReceiverEnabled(true);
	}

	public static void stopPush() {
		setReceiverEnabled(false);
	}

	private static void setReceiverEnabled(boolean enabled) {
		App.getInstance().getPackageManager().setComponentEnabledSetting(new ComponentName(App.getInstance(), PushReceiver.class),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}
}
