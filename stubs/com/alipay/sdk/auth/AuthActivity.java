/*
 * A plain stand-in for the payment client's auth screen, only so that AuthRunnable (which nothing
 * calls) compiles. It shows nothing.
 */
package com.alipay.sdk.auth;

import android.app.Activity;

public class AuthActivity extends Activity {
}
