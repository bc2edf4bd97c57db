/*
 * Shows the smallest setup a game needs. It reads the server address from the launching intent and
 * configures the SDK singleton. It then registers both listeners and hands control to the SDK
 * login screen. The listeners only print, so every result shows up in the console.
 */
package com.melsavex.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.melsavex.gamesdk.MHRGameSDK;
import com.melsavex.gamesdk.MHROrientation;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;

/**
 * A game's part, no more: it points the SDK at its server, inits it, sets the callbacks and asks
 * for a login when it starts.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before init and login; getStringExtra gives null when the launcher passed no
		// "server" extra.
		ApiUrls.userApiUrl = getIntent().getStringExtra("server");
		MHRGameSDK sdk = MHRGameSDK.defaultSDK();
		sdk.init(this, "game1", "app1", "", MHROrientation.PORTRAIT);
		sdk.setMhrCallbackListener(new MHRGameSDK.MhrCallbackListener() {
			@Override
			public void callback(int code, String data) {
				System.out.println("game: login callback " + code + " " + data);
			}
		});
		// payResult is where a game would build its order and answer through orderInfoSuccess or
		// orderInfoFailure; here it only prints.
		sdk.setPayCallbackListener(new MHRGameSDK.PayCallbackListener() {
			@Override
			public void payResult(String buyerId, String channel, int proxyType) {
				System.out.println("game: pay asks for an order, buyer " + buyerId + " via " + channel);
			}

			@Override
			public void payResponse(int code, String data) {
				System.out.println("game: pay response " + code + " " + data);
			}
		});
		sdk.login(this);
	}
}
