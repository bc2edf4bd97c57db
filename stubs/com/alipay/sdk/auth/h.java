/*
 * A plain stand-in for the payment client's auth helper, only so that AuthRunnable (which nothing
 * calls) compiles. It holds the members AuthRunnable uses and does no authorisation.
 */
package com.alipay.sdk.auth;

import android.app.Activity;

public final class h {

	/** The progress shown while a request runs; null when none is shown. */
	public static Progress c_2;

	/** The URL the last auth run settled on. */
	public static String d;

	/** Remembers the URL to return to; this stand-in opens nothing. */
	public static void a(Activity activity, String url) {
		d = url;
	}

	/** Drops the progress once a request is over. */
	public static void access$800() {
		c_2 = null;
	}

	/** A progress that can be closed. */
	public static class Progress {
		public void b() {
		}
	}
}
