/*
 * Every method body is empty, so all calls discard their arguments.
 */
package com.solvolin.t.app.utils;

public class Sysout {
	public static void out(String s){ }
	public static void log(String tag, String msg){ }
	public static void log(String tag, String msg, Exception e){ }
}
