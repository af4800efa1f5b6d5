/*
 * Logs a verbose message tagged with the caller's simple class name, method and line number, all
 * taken from the first stack frame of an exception the caller creates where it calls.
 */
package com.alsaza.goodpark.utils;

import android.util.Log;

/**
 * 打印调用处的类名和方法名: LogUtil.logWithMethod(new Exception(), "text")
 */
public class LogUtil {
	private static final String TAG = "goodpark";

	public static void logWithMethod(Exception e) {
		logWithMethod(e, "");
	}

	public static void logWithMethod(Exception e, String msg) {
		StackTraceElement[] trace = e.getStackTrace();
		String where = "";
		if (trace != null && trace.length > 0) {
			// Drops the package part, so com.x.Foo becomes Foo.
			String cls = trace[0].getClassName();
			where = cls.substring(cls.lastIndexOf('.') + 1) + "." + trace[0].getMethodName()
					+ "(" + trace[0].getLineNumber() + ")";
		}
		Log.v(TAG, where + ": " + msg);
	}
}
