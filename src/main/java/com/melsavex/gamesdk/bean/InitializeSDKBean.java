/*
 * Holds setup data as a serializable value object: a list of SuspendMenuBean entries, an integer
 * phone code verify setting, and a string-to-string map of base URLs.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class InitializeSDKBean implements Serializable {
	private static final long serialVersionUID = -6788246503973667483L;
	private List<SuspendMenuBean> floatingWindows;
	private int phoneCodeVerify;
	private HashMap<String, String> baseurl;

	public List<SuspendMenuBean> getFloatingWindows() {
		return floatingWindows;
	}

	public void setFloatingWindows(List<SuspendMenuBean> floatingWindows) {
		this.floatingWindows = floatingWindows;
	}

	public int getPhoneCodeVerify() {
		return phoneCodeVerify;
	}

	public void setPhoneCodeVerify(int phoneCodeVerify) {
		this.phoneCodeVerify = phoneCodeVerify;
	}

	public HashMap<String, String> getBaseurl() {
		return baseurl;
	}

	/**
	 * Takes a HashMap rather than any Map, so callers holding another Map type must copy it into a
	 * HashMap first.
	 */
	public void setBaseurl(HashMap<String, String> baseurl) {
		this.baseurl = baseurl;
	}
}
