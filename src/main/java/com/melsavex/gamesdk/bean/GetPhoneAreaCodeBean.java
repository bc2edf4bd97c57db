/*
 * Holds a version string, a default area code and the list of phone area code entries, with plain
 * accessors and no checks between them.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.List;

public class GetPhoneAreaCodeBean implements Serializable {
	private static final long serialVersionUID = -550342560764131860L;
	private String version;
	/**
	 * Stored as given; nothing here checks that this code appears in phoneAreaCodes.
	 */
	private String defaultAreaCode;
	private List<PhoneAreaCodeBean> phoneAreaCodes;

	public String getDefaultAreaCode() {
		return defaultAreaCode;
	}

	public void setDefaultAreaCode(String defaultAreaCode) {
		this.defaultAreaCode = defaultAreaCode;
	}

	public List<PhoneAreaCodeBean> getPhoneAreaCodes() {
		return phoneAreaCodes;
	}

	public void setPhoneAreaCodes(List<PhoneAreaCodeBean> phoneAreaCodes) {
		this.phoneAreaCodes = phoneAreaCodes;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
