/*
 * A plain stand-in for the payment client's auth request, only so that AuthRunnable (which nothing
 * calls) compiles. It has no server to send to, so it never gets a response.
 */
package com.alipay.sdk.packet.impl;

import android.content.Context;

import com.alipay.sdk.packet.b;

public class a {

	/** Sends nothing and answers null, "no response". */
	public b a(Context context, String data) {
		return null;
	}
}
