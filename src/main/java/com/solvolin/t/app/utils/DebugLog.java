/*
 * Writes info-level log messages, but only while the static write_log flag is true.
 */
package com.solvolin.t.app.utils;

import android.util.Log;

public class DebugLog {
	public static boolean write_log = false; // 写日志

	// 将字符串写入控制台
	public static void DEBUG(String linimsg) {
		if (write_log){
			Log.i("JIAZONGJIE", linimsg);
		}
	}
}
