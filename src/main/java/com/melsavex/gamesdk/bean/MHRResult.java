/*
 * Wraps a raw response string and an MHRErrorResponse object; either one may be null.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class MHRResult implements Serializable {
	private static final long serialVersionUID = 1986656434097825313L;
	private String response;
	private MHRErrorResponse errorResponse;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public MHRErrorResponse getErrorResponse() {
		return errorResponse;
	}

	public void setErrorResponse(MHRErrorResponse errorResponse) {
		this.errorResponse = errorResponse;
	}

	@Override
	public String toString() {
		// Renders errorResponse through its own toString, or as the text null when it is unset, so
		// the output depends on that class.
		return "MHRResult{" +
				"response='" + response + '\'' +
				", errorResponse=" + errorResponse +
				'}';
	}
}
