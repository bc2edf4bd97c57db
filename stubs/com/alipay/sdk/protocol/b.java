/*
 * A plain stand-in for the payment client's action list, only so that AuthRunnable (which nothing
 * calls) compiles. It reads no actions.
 */
package com.alipay.sdk.protocol;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class b {

	/** The action's type. */
	public a a_3;

	/** The action's parameters, e.g. its URL first. */
	public String[] b_3;

	/** The actions of an "onload" object; this stand-in finds none. */
	public static List<b> a(JSONObject onload) {
		return new ArrayList<b>();
	}
}
