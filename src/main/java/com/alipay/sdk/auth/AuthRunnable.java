package com.alipay.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.packet.b;
import com.alipay.sdk.packet.impl.a;

import org.json.JSONObject;

import java.util.List;

/**
 * Sends one auth request and opens AuthActivity with the first WapPay URL in the response. If
 * there is no response or no such URL, it falls back to the redirect URI with resultCode=202.
 */
final class AuthRunnable implements Runnable {

    final Activity activity;
    final StringBuilder builder;
    final APAuthInfo info;

    AuthRunnable(Activity activity, StringBuilder builder, APAuthInfo info) {
        this.activity = activity;
        this.builder = builder;
        this.info = info;
    }

    @Override
    public final void run() {
        try {
            a request = new a();
            b response = null;
            try {
                response = request.a(this.activity, this.builder.toString());
            } catch (Throwable ignored) {
                // A failed request is handled like an empty response below
            }
            // This runs whether or not the request threw, and before the response is inspected.
            if (h.c_2 != null) {
                h.c_2.b();
                h.access$800();
            }

            if (response == null) {
                h.d = this.info.getRedirectUri() + "?resultCode=202";
                h.a(this.activity, h.d);
            } else {
                // optJSONObject returns null for a missing key, so a response without "form"
                // throws here. The Exception handler below then gives the 202 fallback.
                JSONObject onload = response.a().optJSONObject("form").optJSONObject("onload");
                List actions = com.alipay.sdk.protocol.b.a(onload);
                // Take the URL of the first WapPay action
                int index;
                for (index = 0; index < actions.size(); ++index) {
                    com.alipay.sdk.protocol.b action = (com.alipay.sdk.protocol.b) actions.get(index);
                    if (action.a_3 == com.alipay.sdk.protocol.a.WapPay) {
                        // Only the first entry is used. An empty array throws and ends in the
                        // Exception handler.
                        h.d = action.b_3[0];
                        break;
                    }
                }

                // A null or empty URL gets the same 202 fallback as a null response.
                if (TextUtils.isEmpty(h.d)) {
                    h.d = this.info.getRedirectUri() + "?resultCode=202";
                    h.a(this.activity, h.d);
                } else {
                    Intent intent = new Intent(this.activity, AuthActivity.class);
                    intent.putExtra("params", h.d);
                    intent.putExtra("redirectUri", this.info.getRedirectUri());
                    this.activity.startActivity(intent);
                }
            }
        } catch (Exception e) {
            if (h.c_2 != null) {
                h.c_2.b();
            }
            // Exceptions get the cleanup call and the same 202 fallback as a null response. Other
            // Throwables get the same call and are rethrown.
            h.d = this.info.getRedirectUri() + "?resultCode=202";
            h.a(this.activity, h.d);
            return;
        } catch (Throwable e) {
            if (h.c_2 != null) {
                h.c_2.b();
            }
            throw e;
        }
        if (h.c_2 != null) {
            h.c_2.b();
        }
    }
}
