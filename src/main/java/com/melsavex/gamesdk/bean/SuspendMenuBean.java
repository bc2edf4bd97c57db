/*
 * Describes one floating menu entry, of the kind listed in InitializeSDKBean: a display name, an
 * icon string, a skip type, a skip URL and extra route parameters kept as a single string.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class SuspendMenuBean implements Serializable {
	private static final long serialVersionUID = -2782968810597403418L;
	private String name;
	/**
	 * Defaults to 0 when never set; nothing in this class restricts its range.
	 */
	private int skipType;
	private String skipUrl;
	private String icon;
	private String moduleRouteParams;

	public String getSkipUrl() {
		return skipUrl;
	}

	public void setSkipUrl(String skipUrl) {
		this.skipUrl = skipUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSkipType() {
		return skipType;
	}

	public void setSkipType(int skipType) {
		this.skipType = skipType;
	}

	public String getModuleRouteParams() {
		return moduleRouteParams;
	}

	public void setModuleRouteParams(String moduleRouteParams) {
		this.moduleRouteParams = moduleRouteParams;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
