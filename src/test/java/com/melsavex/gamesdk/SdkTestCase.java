package com.melsavex.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.SdkServer;

/**
 * Starts the stand-in server, points the SDK at it and inits the SDK as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected SdkServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = SdkServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ApiUrls.userApiUrl = server.url("user");
		ApiUrls.userApiBackupUrl = server.url("user");
		ApiUrls.clubApiUrl = server.url("club");
		ApiUrls.stsApiUrl = server.url("sts");
		ApiUrls.payApiUrl = server.url("pay");
		ApiUrls.gamePayApiUrl = server.url("gamepay");
		MHRGameSDK.defaultSDK().init(app, "game1", "app1", "", MHROrientation.PORTRAIT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
