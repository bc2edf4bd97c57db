/*
 * Answer to a gift code request: either the issued secretKey or a server message, both text and
 * null until set, with no checks.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class GameGiftCodeBean implements Serializable {
	private static final long serialVersionUID = -6921692654056874783L;
	private String secretKey;
	/**
	 * Server text shown when no secretKey was issued.
	 */
	private String message;

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
