/*
 * The interface is generic over the parsed result T, so one listener type covers parsing, cached
 * results and delivery. Its methods collect params and can offer a cached result ahead of the
 * network. They parse the response text into T and deliver success, failure or cancellation.
 * cancel and isCancel give the caller a way to stop a running request.
 */
package com.brinotor.http.impl;

import com.brinotor.http.Request;
import com.brinotor.http.core.AjaxParams;
import com.brinotor.http.exception.HttpException;

import java.util.Map;

import org.apache.http.Header;

/**
 * The steps of one request, in the order RequestHandler calls them. The onAsync methods run on the
 * worker thread, the others on the main thread.
 */
public interface ICallBackListener<T> {

	void onParams(AjaxParams params);

	void onPreExecute();

	/** A cached result to show before the network answers, or null. */
	T onAsyncPreRequest();

	/** Whether the network is asked after a cached result. */
	boolean onAsyncIsNetWork();

	Object onAsyncCustomData(T t, boolean isNetWork);

	Map<String, Object> onAsyncPreParams();

	Map<String, Object> onAsyncPrePostParams();

	void onAsyncLastParams(AjaxParams params);

	void onAsyncAllHeaders(Header[] headers);

	void onAsyncFirstSuccess(String result);

	/**
	 * Declared to throw HttpException, so a parser can turn a bad response into a typed failure.
	 */
	T onAsyncParsing(String result) throws HttpException;

	void onAsyncPreSuccess(T t);

	void onProgressUpdate(int progress, int max);

	void onCustomData(Object object, boolean isNetWork);

	void onSuccess(T t);

	void onSuccess(T t, boolean isNetWork);

	void onFailure(HttpException e);

	void onFailureLog(Request request, HttpException e);

	void onCustomException(String code, String message);

	void onCancelled();

	void onOver();

	void cancel();

	boolean isCancel();

	void checkIfCancelled() throws HttpException;
}
