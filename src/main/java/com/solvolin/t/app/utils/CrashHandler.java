/*
 * Installs itself as the process-wide default uncaught exception handler and remembers the handler
 * it replaced. A crash first stores the stack trace text through Preferences.addErr and then goes
 * on to that previous handler. init returns early when this handler is already installed, so a
 * second call can't make the handler pass crashes to itself.
 */
package com.solvolin.t.app.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the text of an uncaught exception (Preferences.addErr), then hands it to the default handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			return;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		Preferences.addErr(writer.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
