/*
 * A plain stand-in for the payment client's auth request, only so that AuthRunnable (which nothing
 * calls) compiles. It has no server to send to, so it gets no response unless a test sets one.
 */
package com.alipay.sdk.packet.impl;

import android.content.Context;

import com.alipay.sdk.packet.b;

public class a {

	/** For tests only: the response the next a() answers; that call uses it up. */
	public static b next;

	/** Sends nothing and answers null, "no response", or the response a test set. */
	public b a(Context context, String data) {
		b response = next;
		next = null;
		return response;
	}
}
