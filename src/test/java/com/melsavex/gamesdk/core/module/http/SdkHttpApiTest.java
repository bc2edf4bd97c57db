/*
 * Drives `SdkHttpApi` requests the way the screens do and checks which callback fires and with
 * what. Every test passes a `Recorder`, whose callbacks each write one tagged value into an
 * `AtomicReference`; the test polls with `await` until the value is non-null, then asserts on it.
 * The tests cover typed success results, error envelopes, HTTP error status, cancellation, JSON
 * and form bodies, server-time sync and full-URL calls. The last two tests build payment-client
 * result objects directly.
 */
package com.melsavex.gamesdk.core.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.auth.APAuthInfo;
import com.alipay.sdk.auth.h;
import com.alipay.sdk.packet.b;
import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.SdkTestCase;
import com.melsavex.gamesdk.bean.InitializeSDKBean;
import com.melsavex.gamesdk.bean.PayResult;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.module.sync.SyncTimeUtils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The HTTP layer as the screens use it, against the stand-in server.
 */
public class SdkHttpApiTest extends SdkTestCase {

	/** Records what reached a callback. */
	static class Recorder<T> extends RequestCallbackListener<T> {
		/**
		 * Atomic because callbacks may run on another thread than the polling test. Null means
		 * nothing has arrived yet, which is why a null success result is stored as the text
		 * "null". Each callback writes its own prefix, so one string shows which path fired and
		 * with what.
		 */
		final AtomicReference<Object> result = new AtomicReference<Object>();

		@Override
		public void onSuccess(T t) {
			result.set(t == null ? "null" : t);
		}

		@Override
		public void onCustomException(String code, String message) {
			result.set("custom " + code + " " + message);
		}

		@Override
		public void onFailure(HttpException e) {
			result.set("failure " + e.getExceptionType() + " " + e.getErrorMessage());
		}

		@Override
		public void onCancelled() {
			result.set("cancelled");
		}
	}

	@Test
	public void signedGetReachesOnSuccessAsTheTypedBean() throws Exception {
		// The empty braces make an anonymous subclass, whose generic superclass keeps
		// `InitializeSDKBean` as a type argument at run time. The plain `Recorder<String>` in the
		// HTTP-error test has no such subclass.
		final Recorder<InitializeSDKBean> callback = new Recorder<InitializeSDKBean>() {
		};
		SdkHttpApi.initSdk("init", callback);
		await(() -> callback.result.get() != null);

		InitializeSDKBean bean = (InitializeSDKBean) callback.result.get();
		assertEquals(0, bean.getPhoneCodeVerify());
		assertEquals(server.url("pay"), bean.getBaseurl().get("payBaseurl"));
		// The sixth floating-window entry must be the feedback one, which the account tests open
		// by that name.
		assertEquals("意见反馈", bean.getFloatingWindows().get(5).getName());
	}

	@Test
	public void errorEnvelopeReachesOnCustomException() throws Exception {
		// a request whose signed parameters change after signing is refused
		final Recorder<InitializeSDKBean> callback = new Recorder<InitializeSDKBean>() {
			@Override
			public void onAsyncLastParams(AjaxParams params) {
				// `super` runs first, then `gui` is changed, so the parameters differ from what
				// was signed and the server answers with its `sign_error` envelope.
				super.onAsyncLastParams(params);
				params.putSystemParams("gui", "42");
			}
		};
		SdkHttpApi.getSuspend("suspend", callback);
		await(() -> callback.result.get() != null);

		assertEquals("custom sign_error 签名错误", callback.result.get());
	}

	@Test
	public void httpErrorStatusReachesOnFailureWithItsRangeMessage() throws Exception {
		// Port 0 takes any free port. Every request gets status 500 with no body (length -1), so
		// the failure path is reached with no payload to parse.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		try {
			final Recorder<String> callback = new Recorder<String>();
			SdkHttpApi.sdkGet("http://127.0.0.1:" + failing.getAddress().getPort() + "/down", null, callback);
			await(() -> callback.result.get() != null);

			// The failure carries exception type 8 and the message chosen for server errors.
			assertEquals("failure 8 ^_^ 服务器出错了,正在加紧修复中...", callback.result.get());
		} finally {
			// Stopped in `finally` so the port is released even when the assertion fails.
			failing.stop(0);
		}
	}

	@Test
	public void cancelRequestsReachesOnCancelled() throws Exception {
		final Recorder<InitializeSDKBean> callback = new Recorder<InitializeSDKBean>() {
		};
		SdkHttpApi.initSdk("cancelMe", callback);
		// Cancelled by the same tag straight after starting, before any answer can arrive, so only
		// `onCancelled` may record.
		RequestManager.getInstance().cancelRequests("cancelMe");
		await(() -> callback.result.get() != null);

		assertEquals("cancelled", callback.result.get());
	}

	@Test
	public void jsonAndFormPostBodiesArriveAsSent() throws Exception {
		// register sends a JSON body, the token service a form body
		final Recorder<HashMap<String, Integer>> registered = new Recorder<HashMap<String, Integer>>() {
		};
		SdkHttpApi.register("玩家one", "secret1", "0", "one@example.com", "register", registered);
		await(() -> registered.result.get() != null);
		// The registered user must exist on the server with the email that was sent, which shows
		// the JSON body fields arrived intact.
		assertEquals(1, ((HashMap) registered.result.get()).get("isSuccess"));
		assertEquals("one@example.com", server.user("玩家one").email);

		final AtomicReference<Object> token = new AtomicReference<Object>();
		// Only `onSuccess` is overridden here; the token map must carry the `Bearer` scheme.
		SdkHttpApi.loginWithPassword("玩家one", "secret1", "token", new StringRequestCallbackListener<HashMap<String, String>>() {
			@Override
			public void onSuccess(HashMap<String, String> map) {
				token.set(map);
			}
		});
		await(() -> token.get() != null);
		assertEquals("Bearer", ((HashMap) token.get()).get("scheme"));
	}

	@Test
	public void serverTimeMovesTheSyncedClock() throws Exception {
		// The server's clock runs one hour ahead of the local one.
		server.clockOffset = 3600 * 1000L;
		final Recorder<InitializeSDKBean> callback = new Recorder<InitializeSDKBean>() {
		};
		SdkHttpApi.initSdk("time", callback);
		await(() -> callback.result.get() != null);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The synced time is formatted in GMT, so it is parsed in GMT. With local time T it must
		// come within 5 s of T + 3,600,000 ms.
		long synced = format.parse(SyncTimeUtils.currentSyncTimeString()).getTime();
		assertTrue(Math.abs(synced - System.currentTimeMillis() - 3600 * 1000L) < 5000);
	}

	@Test
	public void sdkGetAndSdkPostTakeAFullUrl() throws Exception {
		AjaxParams query = new AjaxParams();
		query.put("version", "9.9");
		final Recorder<HashMap<String, Object>> got = new Recorder<HashMap<String, Object>>() {
		};
		// Both requests are in flight together and are awaited together. The GET must echo back
		// the `version` query value, and the POST must create the user with the form password.
		SdkHttpApi.sdkGet(server.url("user") + "v1/public/getSuspend", query, got);

		AjaxParams body = new AjaxParams();
		body.putPostParams("userName", "full");
		body.putPostParams("userPassword", "secret2");
		final Recorder<HashMap<String, Object>> posted = new Recorder<HashMap<String, Object>>() {
		};
		SdkHttpApi.sdkPost(server.url("user") + "v1/usercenter/register", body, posted);
		await(() -> got.result.get() != null && posted.result.get() != null);

		assertEquals("9.9", ((HashMap) got.result.get()).get("version"));
		assertEquals(1, ((HashMap) posted.result.get()).get("isSuccess"));
		assertEquals("secret2", server.user("full").password);
	}

	// ---- the payment client's results ----

	@Test
	public void aPayResultMapWithoutAResultKeepsItsStatus() {
		// The map has a status and a memo but no result entry, and the status must still be kept.
		HashMap<String, String> cancelled = new HashMap<String, String>();
		cancelled.put("resultStatus", "6001");
		cancelled.put("memo", "用户中途取消");
		assertEquals("6001", new PayResult(cancelled).getResultStatus());
	}

	@Test
	public void anAuthAnswerWithoutAFormFallsBackToTheRedirect() throws Exception {
		com.alipay.sdk.packet.impl.a.next = new b(new JSONObject());
		Constructor<?> auth = Class.forName("com.alipay.sdk.auth.AuthRunnable")
				.getDeclaredConstructor(Activity.class, StringBuilder.class, APAuthInfo.class);
		auth.setAccessible(true);
		// Cleared so that only a value written during `run` can satisfy the check below.
		h.d = null;
		((Runnable) auth.newInstance(null, new StringBuilder(), new APAuthInfo("http://game.example/back"))).run();
		assertEquals("http://game.example/back?resultCode=202", h.d);
	}
}
