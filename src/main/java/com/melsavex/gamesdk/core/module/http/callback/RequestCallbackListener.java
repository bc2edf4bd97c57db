/*
 * Base callback that each request runs through: onAsyncLastParams adds and signs the system
 * parameters before sending, onAsyncAllHeaders stores the server time from the answer, and
 * onAsyncParsing unwraps the envelope and builds T by reflection on the subclass's type argument.
 * The cancelled flag is the only state an instance keeps, and once set it stays set.
 */
package com.melsavex.gamesdk.core.module.http.callback;

import com.alibaba.fastjson.JSON;
import com.brinotor.http.Request;
import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.exception.HttpException;
import com.brinotor.http.impl.ICallBackListener;
import com.melsavex.gamesdk.app.DeviceInfo;
import com.melsavex.gamesdk.bean.MHRErrorResponse;
import com.melsavex.gamesdk.bean.MHRResult;
import com.melsavex.gamesdk.config.GameConfig;
import com.melsavex.gamesdk.core.module.account.LoginCache;
import com.melsavex.gamesdk.core.module.http.signing.RequestSigner;
import com.melsavex.gamesdk.core.module.sync.SyncTimeUtils;
import com.melsavex.gamesdk.core.util.ChannelUtils;
import com.melsavex.gamesdk.core.util.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * The callback of the SDK's own services. The server answers the envelope
 * {"response": data, "errorResponse": {"code": .., "message": ..}}; the data is parsed into T, the
 * subclass's type argument, and an errorResponse ends in onCustomException. Every request is
 * signed with the system parameters, and the server time of each answer is kept by
 * SyncTimeUtils. The other callbacks do nothing unless a subclass overrides them.
 */
public class RequestCallbackListener<T> implements ICallBackListener<T> {

	/**
	 * volatile so a cancel() made on one thread is seen by checkIfCancelled on the thread running
	 * the request.
	 */
	private volatile boolean cancelled = false;

	/**
	 * The type argument the subclass gives, String when it gives none.
	 */
	protected final Type getResultType() {
		// Walks up from the runtime class, so the callback must be a subclass: for new
		// RequestCallbackListener<Foo>() {} the anonymous class's superclass gives Foo, while a
		// plain new RequestCallbackListener<Foo>() has no parameterized superclass and falls back
		// to String.
		Class<?> clazz = getClass();
		while (clazz != null && clazz != Object.class) {
			Type type = clazz.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
				// A class declared as X<T> extends RequestCallbackListener<T> passes on a type
				// variable, not a type, so the search goes on to the next superclass.
				if (!(argument instanceof java.lang.reflect.TypeVariable)) {
					return argument;
				}
			}
			clazz = clazz.getSuperclass();
		}
		return String.class;
	}

	/**
	 * Parses text into T: a String T gets the text as it is.
	 */
	protected final T parse(String text) {
		Type type = getResultType();
		if (type == String.class || text == null) {
			return (T) text;
		}
		// The Type keeps its generic arguments, so a T such as List<Foo> is built with Foo
		// elements.
		return JSON.parseObject(text, type);
	}

	@Override
	public T onAsyncParsing(String result) throws HttpException {
		// An empty body gives a null T and is not checked for an error.
		if (StringUtils.isEmpty(result)) {
			return null;
		}
		MHRResult mhrResult = JSON.parseObject(result, MHRResult.class);
		MHRErrorResponse error = mhrResult.getErrorResponse();
		if (error != null) {
			// The error's code, as an empty text when null, and its message travel in the
			// exception.
			throw new HttpException(7, StringUtils.toStr(error.getCode()), error.getMessage());
		}
		return parse(mhrResult.getResponse());
	}

	@Override
	public Map<String, Object> onAsyncPreParams() {
		return new HashMap<String, Object>();
	}

	@Override
	public Map<String, Object> onAsyncPrePostParams() {
		return new HashMap<String, Object>();
	}

	@Override
	public void onAsyncLastParams(AjaxParams params) {
		params.putSystemParams("gsm", "md5");
		params.putSystemParams("gft", "json");
		// The time is taken when the parameters are built, so the signature below covers it.
		params.putSystemParams("gts", SyncTimeUtils.currentSyncTimeString());
		params.putSystemParams("gak", "YOUR_APP_KEY");
		params.putSystemParams("gat", "");
		params.putSystemParams("gui", LoginCache.getUserId() + "");
		params.putSystemParams("gsgi", StringUtils.toStr(GameConfig.gameId));
		params.putSystemParams("gsca", ChannelUtils.getChannel(DeviceInfo.getContext()));
		// Must stay last: signGet signs the system parameters already put, so any put after it
		// would be sent unsigned.
		params.putSystemParams("gsn", RequestSigner.signGet(params.getSystemParams()));
	}

	@Override
	public void onAsyncAllHeaders(Header[] headers) {
		String utc = null;
		int zone = 0;
		// Header names are matched ignoring case; when a header repeats, the last one wins.
		for (Header header : headers) {
			if ("X-Yq-Stutc".equalsIgnoreCase(header.getName())) {
				utc = header.getValue();
			} else if ("X-Yq-Stz".equalsIgnoreCase(header.getName())) {
				zone = StringUtils.toInt(header.getValue(), 0);
			}
		}
		// Called even when no time header came, with utc null and zone 0.
		SyncTimeUtils.saveSyncTime(utc, zone);
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isCancel() {
		return cancelled;
	}

	@Override
	public void checkIfCancelled() throws HttpException {
		// cancelled is never reset, so every later check on this instance throws too.
		if (cancelled) {
			throw new HttpException(5, "request cancelled");
		}
	}

	@Override
	public void onParams(AjaxParams params) {
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public T onAsyncPreRequest() {
		return null;
	}

	@Override
	public boolean onAsyncIsNetWork() {
		return true;
	}

	@Override
	public Object onAsyncCustomData(T t, boolean isNetWork) {
		return null;
	}

	@Override
	public void onAsyncFirstSuccess(String result) {
	}

	@Override
	public void onAsyncPreSuccess(T t) {
	}

	@Override
	public void onProgressUpdate(int progress, int max) {
	}

	@Override
	public void onCustomData(Object object, boolean isNetWork) {
	}

	@Override
	public void onSuccess(T t) {
	}

	@Override
	public void onSuccess(T t, boolean isNetWork) {
	}

	@Override
	public void onFailure(HttpException e) {
	}

	@Override
	public void onFailureLog(Request request, HttpException e) {
	}

	@Override
	public void onCustomException(String code, String message) {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onOver() {
	}
}
