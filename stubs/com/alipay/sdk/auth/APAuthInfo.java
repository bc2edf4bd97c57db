/*
 * A plain stand-in for the payment client's auth request info, only so that AuthRunnable (which
 * nothing calls) compiles.
 */
package com.alipay.sdk.auth;

public class APAuthInfo {

	private final String redirectUri;

	public APAuthInfo(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public String getRedirectUri() {
		return redirectUri;
	}
}
