/*
 * One earlier login: the user name and the login time, both text; nothing here parses the time or
 * orders entries by it.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class HistoryLoginUserBean implements Serializable {
	private static final long serialVersionUID = 6733131366023003391L;
	private String userName;
	private String loginTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
