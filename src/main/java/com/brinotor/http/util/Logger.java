/*
 * A thin wrapper over android.util.Log that fixes the tag; getErrorInfo turns a throwable's stack
 * trace into one string that can be logged.
 */
package com.brinotor.http.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log output of the HTTP library, all under one tag.
 */
public class Logger {

	private static final String TAG = "BrinotorHttp";

	public static void d(String msg) {
		// String.valueOf makes a null message log as the text "null" instead of passing null on.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	/**
	 * The stack trace of t as text.
	 */
	public static String getErrorInfo(Throwable t) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		t.printStackTrace(printWriter);
		printWriter.flush();
		return writer.toString();
	}
}
