/*
 * Overrides only the parsing and failure steps of RequestCallbackListener; signing, time sync and
 * cancelling are inherited unchanged.
 */
package com.melsavex.gamesdk.core.module.http.callback;

import com.alibaba.fastjson.JSON;
import com.brinotor.http.exception.HttpException;
import com.melsavex.gamesdk.bean.MHRErrorResponse;
import com.melsavex.gamesdk.core.util.StringUtils;

/**
 * The callback of the token and pay services, whose body is the data itself, with no envelope.
 * A failure reaches onCustomException: an HTTP error status with the code and message of its
 * error body.
 */
public class StringRequestCallbackListener<T> extends RequestCallbackListener<T> {

	@Override
	public T onAsyncParsing(String result) throws HttpException {
		return parse(result);
	}

	@Override
	public void onFailure(HttpException e) {
		// Defaults are the HTTP status as text and the library's message, kept when the body is
		// empty.
		String code = String.valueOf(e.getStatusCode());
		String message = e.getErrorMessage();
		if (!StringUtils.isEmpty(e.getStatusContents())) {
			try {
				MHRErrorResponse error = JSON.parseObject(e.getStatusContents(), MHRErrorResponse.class);
				code = StringUtils.toStr(error.getCode());
				message = error.getMessage();
			} catch (RuntimeException notJson) {
				message = e.getStatusContents();
			}
		}
		onCustomException(code, message);
	}
}
