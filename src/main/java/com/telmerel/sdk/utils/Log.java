/*
 * Drops every log message unless isDebug is true. i uses either a fixed tag or one the caller
 * passes. w, e, v and d instead take the tag from the calling source file and append the caller's
 * stack frame, falling back to the fixed tag when no frame is available.
 */
package com.telmerel.sdk.utils;

public class Log {
	/**
	 * Public and mutable, so any code can switch all output on or off at run time.
	 */
	public static boolean isDebug = true;
	private static final String TAG = "19YOU";

	public static final void i(String msg) {
		if (isDebug) {
			android.util.Log.i(TAG, msg);
		}
	}

	public static final void i(String tag, String msg) {
		if (isDebug) {
			android.util.Log.i(tag, msg);
		}
	}

	// 以调用者的文件名为tag，并附上调用位置
	public static final void w(String msg) {
		if (isDebug) {
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
			// getStackTrace may return an empty array, which is why the length is checked before
			// indexing.
			if (null != stackTraceElements && stackTraceElements.length > 1) {
				android.util.Log.w(stackTraceElements[1].getFileName(), msg + " on " + stackTraceElements[1].toString());
			} else
				android.util.Log.w(TAG, msg);
		}
	}

	public static final void e(String msg) {
		if (isDebug) {
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
			if (null != stackTraceElements && stackTraceElements.length > 1) {
				android.util.Log.e(stackTraceElements[1].getFileName(), msg + " on " + stackTraceElements[1].toString());
			} else
				android.util.Log.e(TAG, msg);
		}
	}

	public static final void v(String msg) {
		if (isDebug) {
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
			if (null != stackTraceElements && stackTraceElements.length > 1) {
				android.util.Log.v(stackTraceElements[1].getFileName(), msg + " on " + stackTraceElements[1].toString());
			} else
				android.util.Log.v(TAG, msg);
		}
	}

	public static final void d(String msg) {
		if (isDebug) {
			StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
			if (null != stackTraceElements && stackTraceElements.length > 1) {
				android.util.Log.d(stackTraceElements[1].getFileName(), msg + " on " + stackTraceElements[1].toString());
			} else
				android.util.Log.d(TAG, msg);
		}
	}
}
