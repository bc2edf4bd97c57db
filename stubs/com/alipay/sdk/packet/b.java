/*
 * A plain stand-in for the payment client's response packet, only so that AuthRunnable (which
 * nothing calls) compiles. It holds a JSON body.
 */
package com.alipay.sdk.packet;

import org.json.JSONObject;

public class b {

	private final JSONObject body;

	public b(JSONObject body) {
		this.body = body;
	}

	/** The JSON body. */
	public JSONObject a() {
		return body;
	}
}
