/*
 * Builds and starts the SDK's HTTP calls. Each public method fills an AjaxParams with its fields
 * and then goes through buildRequest, which picks a base URL from UrlType, adds the device and
 * user headers and chooses the body encoding. Most calls go on through sendRequest, which hands
 * the built request to RequestManager to run and to track by its tag. Some calls, such as the
 * payment and login ones, build the request themselves, adjust it (for example with an
 * Authorization header from LoginCache) and then register it. RequestManager.cancelRequests later
 * uses the tag each caller passes to cancel that call.
 */
package com.melsavex.gamesdk.core.module.http;

import android.support.annotation.NonNull;

import com.brinotor.http.Request;
import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.impl.ICallBackListener;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.callback.RequestCallbackListener;
import com.melsavex.gamesdk.core.module.http.callback.StringRequestCallbackListener;
import com.melsavex.gamesdk.core.module.http.signing.ApiUrls;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.util.HashMap;

public final class SdkHttpApi {
	
	/**
	 * 获取用户昵称
	 * @param tag
	 * @param callback
	 */
	public static void getUserName(Object tag, RequestCallbackListener callback) {
		// The params are empty, so the request carries only what buildRequest adds, such as the
		// X-Yq-Key user header.
		AjaxParams params = new AjaxParams();
		sendGetRequest(tag, UrlType.DEFAULT, "usercenter/getUserName", params, callback);
	}

	/**
	 * 初始化SDK
	 * 
	 * @param tag
	 * @param callback
	 */
	public static void initSdk(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// MAIN is the only type that resolves to ApiUrls.userApiUrl. The other user-center calls
		// use DEFAULT, which resolves to ApiUrls.userApiBackupUrl, and both add the v1/ prefix.
		sendGetRequest(tag, UrlType.MAIN, "usercenter/initializeSDK", params, callback);
	}

	/**
	 * 检测封停
	 * 
	 * @param tag
	 * @param callback
	 */
	public static void getSuspend(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// Apart from the headers, the SDK version from DeviceInfo is the only value this check
		// sends.
		params.put("version", DeviceInfo.sdkVersion);
		sendGetRequest(tag, UrlType.DEFAULT, "public/getSuspend", params, callback);
	}

	/**
	 * 获取国家编码集合
	 * 
	 * @param tag
	 * @param callback
	 */
	public static void getPhoneAreaCodes(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		sendGetRequest(tag, UrlType.DEFAULT, "usercenter/getPhoneAreaCodes", params, callback);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param tag
	 * @param callback
	 */
	public static void getUserInfo(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		sendGetRequest(tag, UrlType.DEFAULT, "usercenter/getUserInfo", params, callback);
	}

	/**
	 * 生成用户头像
	 * 
	 * @param tag
	 * @param callback
	 */
	public static void saveHeadImage(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// The request is built with the GET helper and then switched to POST. The later setters
		// replace both the method and the URL_ENCODED type that buildRequest chose for a GET. They
		// must run before addRequest, because addRequest starts the request at once.
		Request request = buildGetRequest(tag, UrlType.DEFAULT, "usercenter/saveHeadimage", params, callback);
		request.setmMethod(Request.Method.POST);
		request.setmRequestHttpMode(Request.RequestHttpMode.HTTPCLIENT);
		request.setPostContentType(Request.PostContentType.DATA_ENCODE);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param headimageUrl
	 *            头像地址
	 * @param nickname
	 *            用户昵称
	 * @param tag
	 * @param callback
	 */
	public static void modifyUserInfo(String headimageUrl, String nickname,
			Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// Only non-empty fields are posted, so a caller can change just one of the two. With both
		// empty, the JSON_ENCODED POST carries no fields.
		if (!StringUtils.isEmpty(headimageUrl)) {
			params.putPostParams("headimageUrl", headimageUrl);
		}
		if (!StringUtils.isEmpty(nickname)) {
			params.putPostParams("nickname", nickname);
		}
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/modifyUserInfo", params, callback);
	}

	/**
	 * 获取用户的邮箱登录地址
	 * 
	 * @param email
	 *            用户邮箱
	 * @param tag
	 * @param callback
	 */
	public static void getEmailLoginUrl(String email, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.put("email", email);
		sendGetRequest(tag, UrlType.DEFAULT, "usercenter/getEmailLoginUrl", params, callback);
	}

	/**
	 * 获取历史登录用户列表
	 * 
	 * @param start
	 *            开始下标
	 * @param tag
	 * @param callback
	 */
	public static void getHistoryLoginUser(int start, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// Both paging values are posted as strings: start comes from the caller and limit is
		// fixed.
		params.putPostParams("start", String.valueOf(start));
		params.putPostParams("limit", "0");

		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/getHistoryLoginUser", params, callback);
	}

	/**
	 * 获取历史登录用户列表
	 * 
	 * @param registerMailbox
	 *            注册邮箱帐号
	 * @param registerType
	 *            注册类型
	 * @param phoneAreaCode
	 *            注册时的区域码
	 * @param phone
	 *            绑定手机
	 * @param phoneCodeVerify
	 *            手机校验码
	 * @param code
	 *            验证码
	 * @param appKey
	 *            appKey
	 * @param tag
	 * @param callback
	 */
	public static void getHistoryLoginUserByBind(String registerMailbox,
			int registerType, String phoneAreaCode, String phone,
			int phoneCodeVerify, String code, String appKey, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// The fields go out under the server's names, so registerMailbox is posted as email and
		// registerType as type. The int arguments are converted with String.valueOf.
		params.putPostParams("email", registerMailbox);
		params.putPostParams("type", String.valueOf(registerType));
		params.putPostParams("phoneAreaCode", phoneAreaCode);
		params.putPostParams("phone", phone);
		params.putPostParams("phoneCodeVerify", String.valueOf(phoneCodeVerify));
		params.putPostParams("code", code);
		params.putPostParams("appKey", appKey);

		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/getHistoryLoginUserByBind", params, callback);
	}

	/**
	 * 用户注册
	 * 
	 * @param userName
	 *            注册邮箱或手机号码
	 * @param userPassword
	 *            注册密码
	 * @param registerType
	 *            注册类型
	 * @param userMailbox
	 *            绑定邮箱
	 * @param tag
	 * @param callback
	 */
	public static void register(String userName, String userPassword,
			String registerType, String userMailbox, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// This is a POST to DEFAULT, so buildRequest gives these four fields a JSON_ENCODED
		// content type.
		params.putPostParams("userName", userName);
		params.putPostParams("userPassword", userPassword);
		params.putPostParams("registerType", registerType);
		params.putPostParams("userMailbox", userMailbox);

		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/register", params, callback);
	}

	/**
	 * 用户登录
	 * 
	 * @param userName
	 *            登录邮箱或手机
	 * @param userPassword
	 *            登录密码
	 * @param tag
	 * @param callback
	 */
	public static void loginWithPassword(String userName, String userPassword,
			Object tag, StringRequestCallbackListener<HashMap<String, String>> callback) {
		AjaxParams params = new AjaxParams();
		// TOKEN is the one base for which a POST keeps URL_ENCODED content. These fields therefore
		// go out form-encoded to ApiUrls.stsApiUrl + "token", with no v1/ prefix.
		params.putPostParams("grant_type", "manhuaren_legacy_user");
		params.putPostParams("user_name", userName);
		params.putPostParams("password", userPassword);
		
		// No Authorization header is added here, unlike login, which sends the stored token.
		Request request = buildPostRequest(tag, UrlType.TOKEN, "token", params, callback);
		RequestManager.getInstance().addRequest(request);
	}

	public static void login(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		
		Request request = buildPostRequest(tag, UrlType.DEFAULT, "usercenter/login", params, callback);
		// applyAuthHeader reads LoginCache.getLoginToken() at this moment, so the token must
		// already be stored before login is called.
		applyAuthHeader(request);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * 手机找回密码
	 * 
	 * @param phoneAreaCode
	 *            区域码
	 * @param phone
	 *            手机
	 * @param phoneCodeVerify
	 *            手机校验码
	 * @param code
	 *            验证码
	 * @param appKey
	 *            appKey
	 * @param tag
	 * @param callback
	 */
	public static void resetPwdVerifyByPhone(String phoneAreaCode, String phone,
			int phoneCodeVerify, String code, String appKey, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// String concatenation turns the bound user id from LoginCache into text. The same pattern
		// is used in resetPwdByEmail.
		params.putPostParams("userId", LoginCache.getBindUserId() + "");
		params.putPostParams("phoneAreaCode", phoneAreaCode);
		params.putPostParams("phone", phone);
		params.putPostParams("phoneCodeVerify", String.valueOf(phoneCodeVerify));
		params.putPostParams("code", code);
		params.putPostParams("appKey", appKey);
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/resetPwdVerifyByPhone", params, callback);
	}

	public static void resetPwdByEmail(String email, Object tag,
			RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.putPostParams("userId", LoginCache.getBindUserId() + "");
		params.putPostParams("email", email);
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/resetPwdByEmail", params, callback);
	}

	public static void resetPwd(String checkKey, String userPassword,
			String reUserPassword, int userId, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.putPostParams("checkKey", checkKey);
		params.putPostParams("userPassword", userPassword);
		params.putPostParams("reUserPassword", reUserPassword);
		params.putPostParams("userId", userId);
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/resetPwd", params, callback);
	}

	/**
	 * 获取验证码
	 * 
	 * @param tag
	 * @param callback
	 */
	public static void getVerificationCode(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/getVerificationCode", params, callback);
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param phoneAreaCode
	 *            区域码
	 * @param phone
	 *            手机
	 * @param tag
	 * @param callback
	 */
	public static void sendPhoneCode(String phoneAreaCode, String phone,
			Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.putPostParams("phoneAreaCode", phoneAreaCode);
		params.putPostParams("phone", phone);
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/sendPhoneCode", params, callback);
	}

	/**
	 * 发送邮件
	 * 
	 * @param email
	 *            邮箱
	 * @param type
	 *            类型
	 * @param tag
	 * @param callback
	 */
	public static void sendEmail(String email, int type, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.putPostParams("email", email);
		params.putPostParams("type", String.valueOf(type));

		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/sendEmail", params, callback);
	}

	/**
	 * 获取用户绑定信息
	 * 
	 * @param tag
	 * @param callback
	 */
	public static void getUserBindContact(Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/getUserBindContact", params, callback);
	}

	/**
	 * 绑定手机
	 * 
	 * @param phoneAreaCode
	 *            区域码
	 * @param phone
	 *            手机号码
	 * @param phoneCodeVerify
	 *            手机校验码
	 * @param code
	 *            验证码
	 * @param appKey
	 *            appKey
	 * @param type
	 *            类型
	 * @param tag
	 * @param callback
	 */
	public static void bindPhone(String phoneAreaCode, String phone,
			int phoneCodeVerify, String code, String appKey, int type,
			Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// These are the same verification fields as in resetPwdVerifyByPhone, plus type, and the
		// int values are posted via String.valueOf.
		params.putPostParams("phoneAreaCode", phoneAreaCode);
		params.putPostParams("phone", phone);
		params.putPostParams("phoneCodeVerify", String.valueOf(phoneCodeVerify));
		params.putPostParams("code", code);
		params.putPostParams("appKey", appKey);
		params.putPostParams("type", String.valueOf(type));
		sendPostRequest(tag, UrlType.DEFAULT, "usercenter/bindPhone", params, callback);
	}

	/**
	 * 获取俱乐部信息
	 * 
	 * @param userId
	 *            用户ID
	 * @param gameId
	 *            游戏ID
	 * @param tag
	 * @param callback
	 */
	public static void getClubInfo(String userId, String gameId,
			Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("gameId", gameId);
		// A CLUB URL is ApiUrls.clubApiUrl followed directly by the sub-path, for example
		// clubApiUrl + "gameSDK/getClubInfo", with no v1/ prefix.
		sendGetRequest(tag, UrlType.CLUB, "gameSDK/getClubInfo", params, callback);
	}

	/**
	 * 获取游戏礼包
	 * 
	 * @param gameId
	 *            游戏ID
	 * @param start
	 *            开始下标
	 * @param tag
	 * @param callback
	 */
	public static void getGiftCenter(String gameId, int start, Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.put("gameId", gameId);
		params.put("start", String.valueOf(start));
		params.put("limit", "0");

		sendGetRequest(tag, UrlType.CLUB, "gameSDK/getGiftCenter", params, callback);
	}

	/**
	 * 获取礼包记录
	 * 
	 * @param userId
	 *            用户ID
	 * @param gameId
	 *            游戏ID
	 * @param start
	 *            开始下标
	 * @param tag
	 * @param callback
	 */
	public static void getGiftRecord(String userId, String gameId, int start,
			Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// Unlike getGiftCenter, this GET also names the user, alongside the game and the paging
		// values.
		params.put("userId", userId);
		params.put("gameId", gameId);
		params.put("start", String.valueOf(start));
		params.put("limit", "0");

		sendGetRequest(tag, UrlType.CLUB, "gameSDK/getGiftRecord", params, callback);
	}

	/**
	 * 领取礼包
	 * 
	 * @param userId
	 *            用户ID
	 * @param giftId
	 *            礼包ID
	 * @param tag
	 * @param callback
	 */
	public static void getGiftKey(String userId, String giftId,
			Object tag, RequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		params.put("userId", userId);
		params.put("giftId", giftId);

		sendGetRequest(tag, UrlType.CLUB, "gameSDK/GetGiftKey", params, callback);
	}
	
	
	/** 第三方支付相关 */

	public static void reportAlipayResult(Object tag, String code, String resultStatus, String content, StringRequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// Null arguments become empty strings, so all three keys are always posted.
		params.putPostParams("code", code != null ?  code : "");
		params.putPostParams("resultStatus", resultStatus != null ?  resultStatus : "");
		params.putPostParams("content", content != null ?  content : "");
		
		// PAY combined with POST gives JSON_ENCODED content. The Authorization header has to be
		// added before addRequest starts the request.
		Request request = buildPostRequest(tag, UrlType.PAY, "report/alipay", params, callback);
		applyAuthHeader(request);
		RequestManager.getInstance().addRequest(request);
	}

	public static void getChannels(Object tag, StringRequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// This GET has no parameters, so the server receives only the headers, including the login
		// token added by applyAuthHeader.
		Request request = buildGetRequest(tag, UrlType.PAY, "channels", params, callback);
		applyAuthHeader(request);
		RequestManager.getInstance().addRequest(request);
	}
	
	public static void getBuyerId(Object tag, StringRequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		Request request = buildGetRequest(tag, UrlType.PAY, "buyer_id", params, callback);
		applyAuthHeader(request);
		RequestManager.getInstance().addRequest(request);
	}
	
	public static void submitTrade(String sign, String parameters,Object tag, StringRequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// sign is added with put, and the caller's pre-built parameters string with the
		// single-argument putPostParams. Both are then sent as a JSON_ENCODED POST to PAY's
		// "trade" path.
		params.put("sign", sign);
		params.putPostParams(parameters);
		
		Request request = buildPostRequest(tag, UrlType.PAY, "trade", params, callback);
		applyAuthHeader(request);
		RequestManager.getInstance().addRequest(request);
	}
	
	public static void getOrders(int start, Object tag, StringRequestCallbackListener callback) {
		AjaxParams params = new AjaxParams();
		// This endpoint uses the GAME_PAY base, not PAY.
		params.put("buyerId", StringUtils.toStr(LoginCache.getBuyerId()));
		params.put("start", String.valueOf(start));
		params.put("limit", "0");
		
		// GAME_PAY resolves to ApiUrls.gamePayApiUrl + "orders". As a GET, the request gets
		// URL_ENCODED content.
		Request request = buildGetRequest(tag, UrlType.GAME_PAY, "orders", params, callback);
		applyAuthHeader(request);
		RequestManager.getInstance().addRequest(request);
	}
	
	
	/**
	 * 以 subPath 作为完整地址发送 GET 请求
	 * @param subPath 请求地址
	 * @param params 参数，为空时使用空参数
	 * @param callback
	 */
	public static void sdkGet(String subPath, AjaxParams params, ICallBackListener callback) {
		
		// A null params is replaced, so Request always receives a params object.
		if(params == null){
			params = new AjaxParams();
		}
		// UrlType.NONE matches no branch in buildRequest, so subPath is used as the whole URL.
		// Every call shares the fixed tag "sdkGetRequest", so cancelRequests with that tag cancels
		// all tracked sdkGet calls at once.
		Request request = buildGetRequest("sdkGetRequest", UrlType.NONE, subPath, params, callback);


		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * 以 subPath 作为完整地址发送 POST 请求
	 * @param subPath 请求地址
	 * @param params 参数，为空时使用空参数
	 * @param callback
	 */
	public static void sdkPost(String subPath, AjaxParams params, ICallBackListener callback) {
		if(params == null){
			params = new AjaxParams();
		}
		// As in sdkGet, subPath is the full URL. The POST is JSON_ENCODED because NONE is not
		// TOKEN, and the shared tag "sdkPostRequest" groups every sdkPost call for cancellation.
		Request request = buildPostRequest("sdkPostRequest", UrlType.NONE, subPath, params, callback);


		RequestManager.getInstance().addRequest(request);
	}
	
	
	/**
	 * 私有Api接口相关方法
	 * @param tag 
	 * @param urlType 请求地址类型
	 * @param subPath 子路径
	 * @param params 参数
	 * @param callback
	 */
	private static Request sendGetRequest(final Object tag, final UrlType urlType, final String subPath, 
			AjaxParams params, 
			final ICallBackListener callback) {
		return sendRequest(tag, urlType, subPath, Request.Method.GET, params, callback);
	}
	
	private static Request sendPostRequest(final Object tag, final UrlType urlType, final String subPath, 
			AjaxParams params, final ICallBackListener callback) {
		return sendRequest(tag, urlType, subPath, Request.Method.POST, params, callback);
	}
	
	/**
	 * The build helpers only create and configure the request. Nothing runs until it reaches
	 * RequestManager.addRequest, so callers can still change the method, content type or headers.
	 */
	private static Request buildGetRequest(final Object tag, final UrlType urlType, final String subPath, 
			AjaxParams params, 
			final ICallBackListener callback) {
		return buildRequest(tag, urlType, subPath, Request.Method.GET, params, callback);
	}
	
	private static Request buildPostRequest(final Object tag, final UrlType urlType, final String subPath, 
			AjaxParams params, final ICallBackListener callback) {
		return buildRequest(tag, urlType, subPath, Request.Method.POST, params, callback);
	}
	
	/**
	 * Builds the request, then registers it with RequestManager, which executes it before filing
	 * it under its tag. The returned object is that same request, already started.
	 */
	private static Request sendRequest(final Object tag, final UrlType urlType, final String subPath, 
			int method, 
			AjaxParams params, final ICallBackListener callback) {
		Request request = buildRequest(tag, urlType, subPath, method, params, callback);
		RequestManager.getInstance().addRequest(request);
		return request;
	}

	@NonNull
	private static Request buildRequest(final Object tag, final UrlType urlType, final String subPath,
										int method,
										AjaxParams params, final ICallBackListener callback) {
		// The base URL depends on the type. For example, DEFAULT with "usercenter/getUserInfo"
		// gives ApiUrls.userApiBackupUrl + "v1/usercenter/getUserInfo". CLUB, TOKEN, PAY and
		// GAME_PAY append subPath without v1/, and NONE falls to the else branch, which uses
		// subPath as the whole URL.
		final String url;
		if(urlType == null){
			url = ApiUrls.userApiBackupUrl + "v1/" + subPath;
		}else if(urlType.equals(UrlType.MAIN)){
			url = ApiUrls.userApiUrl + "v1/" + subPath;
		}else if(urlType.equals(UrlType.CLUB)){
			url = ApiUrls.clubApiUrl + subPath;
		}else if(urlType.equals(UrlType.DEFAULT)){
			url = ApiUrls.userApiBackupUrl + "v1/" + subPath;
		}else if(urlType.equals(UrlType.TOKEN)){
			url = ApiUrls.stsApiUrl + subPath;
		}else if(urlType.equals(UrlType.PAY)){
			url = ApiUrls.payApiUrl + subPath;
		}else if (urlType.equals(UrlType.GAME_PAY)) {
			url = ApiUrls.gamePayApiUrl + subPath;
		}else{
			url = subPath;
		}

		// The tag set here is the key RequestManager files the request under, and the method may
		// still be overridden by the caller after this returns.
		final Request request = new Request(url, params, callback);
		request.setTag(tag);
		request.setmMethod(method);

		// These two headers go on every request this method builds. X-Yq-Key carries
		// LoginCache.getUserId() as text, read at build time.
		request.addHeader("X-Yq-yqci", DeviceInfo.getInstance().getUserAgent());// 设置User-Agent
		request.addHeader("X-Yq-Key", LoginCache.getUserId() + "");// 添加用户标示
		
		// A POST to any base except TOKEN is JSON_ENCODED, while a GET, and the TOKEN POST made by
		// loginWithPassword, are URL_ENCODED. Callers such as saveHeadImage may override this
		// afterwards.
		if (!urlType.equals(UrlType.TOKEN) && (method == Request.Method.POST)) {
			request.setPostContentType(Request.PostContentType.JSON_ENCODED);
		} else {
			request.setPostContentType(Request.PostContentType.URL_ENCODED);
		}
		return request;
	}
	
	/**
	 * Returns the same request so the call can be chained. A null request yields null and gets no
	 * header.
	 */
	private static Request applyAuthHeader(Request request) {
		if (request == null) {
			return null;
		}
		
		request.addHeader("Authorization", LoginCache.getLoginToken());
		return request;
	}

	/**
	 * 请求地址枚举类
	 */
	private static enum UrlType {
		/**
		 * NONE has no branch of its own in buildRequest; like any unmatched type, it leaves
		 * subPath as the full URL.
		 */
		MAIN, DEFAULT, CLUB, TOKEN, PAY, GAME_PAY, NONE
	};
}
