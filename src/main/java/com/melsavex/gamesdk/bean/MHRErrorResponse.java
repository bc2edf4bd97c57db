/*
 * Filled from JSON by the request callbacks, which pass code through StringUtils.toStr, so a
 * missing code reaches onCustomException as an empty text rather than null.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

/**
 * The "errorResponse" part of an answer: the server's error code and message.
 */
public class MHRErrorResponse implements Serializable {
	private static final long serialVersionUID = 3017375220482498139L;
	/**
	 * Text, not a number, so codes are compared as strings.
	 */
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Null fields print as "null".
	 */
	@Override
	public String toString() {
		return "MHRErrorResponse{" +
				"code='" + code + '\'' +
				", message='" + message + '\'' +
				'}';
	}
}
