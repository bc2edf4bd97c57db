/*
 * Collects the inputs for a payment trade request as a serializable value object: app id, buyer
 * id, channel, a business name with free-form arguments, a cart and a proxy type.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.HashMap;

public class PayTradeBean implements Serializable {
	private static final long serialVersionUID = -8392705464238050051L;
	private String appId;
	/**
	 * Starts at 1, so an instance that never calls setProxyType still carries 1, not 0.
	 */
	private int proxyType = 1;
	private String bizName;
	/**
	 * Values are typed Object, so any kind of argument can be stored here and readers must cast
	 * what they take out.
	 */
	private HashMap<String, Object> bizArgs;
	private String buyerId;
	private String channel;
	private CartBean cart;

	public int getProxyType() {
		return proxyType;
	}

	public void setProxyType(int proxyType) {
		this.proxyType = proxyType;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public HashMap<String, Object> getBizArgs() {
		return bizArgs;
	}

	public void setBizArgs(HashMap<String, Object> bizArgs) {
		this.bizArgs = bizArgs;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public CartBean getCart() {
		return cart;
	}

	public void setCart(CartBean cart) {
		this.cart = cart;
	}
}
