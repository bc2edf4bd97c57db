/*
 * A process-wide singleton. init copies the game's settings into GameConfig and prepares
 * DeviceInfo. login and pay only start SDK activities. orderInfoSuccess and orderInfoFailure
 * forward the game's order reply to whatever listener DeviceInfo holds at that moment.
 */
package com.melsavex.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsavex.gamesdk.account.activity.AccountActivity;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.guided.activity.GuidedActivity;
import com.melsavex.gamesdk.info.AppPaymentInfo;
import com.melsavex.gamesdk.info.PaymentInfo;

/**
 * The SDK as a game calls it: init once, then login and pay. Results come back through the
 * login and pay callbacks the game sets.
 */
public final class MHRGameSDK {

	/**
	 * 登录结果回调
	 */
	public interface MhrCallbackListener {
		void callback(int code, String data);
	}

	/**
	 * 支付回调: payResult asks the game for its order, payResponse tells the game how it ended.
	 */
	public interface PayCallbackListener {
		void payResult(String buyerId, String channel, int proxyType);

		void payResponse(int code, String data);
	}

	private static MHRGameSDK instance;

	private Context context;

	private MhrCallbackListener mhrCallbackListener;

	private PayCallbackListener payCallbackListener;

	/**
	 * Synchronized so that two threads asking at once cannot create two instances.
	 */
	public static synchronized MHRGameSDK defaultSDK() {
		if (instance == null) {
			instance = new MHRGameSDK();
		}
		return instance;
	}

	/**
	 * @param gameId 游戏ID
	 * @param appId 应用ID
	 * @param payKey the private key (base64 PKCS#8) that SDK-made orders are signed with
	 */
	public void init(Context context, String gameId, String appId, String payKey, MHROrientation orientation) {
		// The application context is kept because the singleton lives as long as the process and
		// must not hold on to the caller's activity.
		this.context = context.getApplicationContext();
		// These are static assignments, so a second init overwrites the settings for the whole
		// process.
		GameConfig.gameId = gameId;
		GameConfig.appId = appId;
		GameConfig.payKey = payKey;
		GameConfig.orientation = orientation;
		DeviceInfo.initEnvironment();
		DeviceInfo.initLocation();
	}

	public Context getContext() {
		return context;
	}

	public void login(Activity activity) {
		// Only starts GuidedActivity; this method returns nothing about the login.
		activity.startActivity(new Intent(activity, GuidedActivity.class));
	}

	/**
	 * Pays an order the game makes itself: the game is asked for it through payResult.
	 */
	public void pay(Activity activity, PaymentInfo paymentInfo) {
		activity.startActivity(payIntent(activity, false).putExtra("obj_payment", paymentInfo));
	}

	/**
	 * Pays an order the SDK makes and signs with the key given to init.
	 */
	public void pay(Activity activity, AppPaymentInfo appPaymentInfo) {
		activity.startActivity(payIntent(activity, true).putExtra("obj_appPayment", appPaymentInfo));
	}

	/**
	 * payType tells AccountActivity who makes the order: false for a game-made PaymentInfo, true
	 * for an SDK-made AppPaymentInfo; both open its "游戏充值" screen.
	 */
	private Intent payIntent(Activity activity, boolean payType) {
		Intent intent = new Intent(activity, AccountActivity.class);
		intent.putExtra("fragmentTag", "游戏充值");
		intent.putExtra("payType", payType);
		return intent;
	}

	/**
	 * The game hands back the order it made after payResult.
	 */
	public void orderInfoSuccess(String channel, String sign, String payTradeJson) {
		// Without a registered order listener, the game's reply is dropped silently.
		if (DeviceInfo.getInstance().getOrderInfoListener() != null) {
			DeviceInfo.getInstance().getOrderInfoListener().onSuccess(channel, sign, payTradeJson);
		}
	}

	/**
	 * The game could not make the order.
	 */
	public void orderInfoFailure(String message) {
		if (DeviceInfo.getInstance().getOrderInfoListener() != null) {
			DeviceInfo.getInstance().getOrderInfoListener().onFailure(message);
		}
	}

	public MhrCallbackListener getMhrCallbackListener() {
		return mhrCallbackListener;
	}

	public void setMhrCallbackListener(MhrCallbackListener listener) {
		this.mhrCallbackListener = listener;
	}

	public PayCallbackListener getPayCallbackListener() {
		return payCallbackListener;
	}

	public void setPayCallbackListener(PayCallbackListener listener) {
		this.payCallbackListener = listener;
	}
}
