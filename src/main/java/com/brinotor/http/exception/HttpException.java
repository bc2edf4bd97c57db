/*
 * Carries the failure type plus optional details. Either an HTTP status code or a server error
 * code is stored, depending on which constructor is used. Setters add the raw response text and
 * the causing exception. Fields that are never set stay 0 or null.
 */
package com.brinotor.http.exception;

/**
 * The failure a request ends with. The type says where it failed: 0 bad request, 1 protocol,
 * 2 I/O, 3 empty response, 4 missing upload file, 5 cancelled, 7 an error code from the server,
 * 8 an HTTP error status, 9 connect timeout, 10 read timeout, 11 connection refused.
 */
public class HttpException extends Exception {

	private int exceptionType;

	private int statusCode;

	private String errorCode;

	private String errorMessage;

	private String statusContents;

	private Exception exception;

	public HttpException(int exceptionType, String errorMessage) {
		super(errorMessage);
		this.exceptionType = exceptionType;
		this.errorMessage = errorMessage;
	}

	/**
	 * Java picks this constructor over the String errorCode overload when the second argument is
	 * an int.
	 */
	public HttpException(int exceptionType, int statusCode, String errorMessage) {
		this(exceptionType, errorMessage);
		this.statusCode = statusCode;
	}

	public HttpException(int exceptionType, String errorCode, String errorMessage) {
		this(exceptionType, errorMessage);
		this.errorCode = errorCode;
	}

	public int getExceptionType() {
		return exceptionType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Only getErrorMessage changes; getMessage keeps the text given at construction.
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getStatusContents() {
		return statusContents;
	}

	public void setStatusContents(String statusContents) {
		this.statusContents = statusContents;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
