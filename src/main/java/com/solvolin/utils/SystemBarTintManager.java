/*
 * Passes the activity to the library's tint manager and adds nothing, so callers can use it from
 * this package.
 */
package com.solvolin.utils;

import android.app.Activity;

/**
 * 状态栏着色，直接用 systembartint 库的实现
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
