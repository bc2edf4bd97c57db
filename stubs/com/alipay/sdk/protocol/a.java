/*
 * A plain stand-in for the payment client's action types, only so that AuthRunnable (which nothing
 * calls) compiles.
 */
package com.alipay.sdk.protocol;

public enum a {
	WapPay
}
