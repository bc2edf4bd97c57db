/*
 * Serializable cart made of a total, kept as a value/unit map, and its items; the setters store
 * the given map and list themselves.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class CartBean implements Serializable {
	private static final long serialVersionUID = -3196725921109904760L;
	/**
	 * Total as a "value"/"unit" pair, e.g. {"value":"6","unit":"CNY"}.
	 */
	private HashMap<String, String> amount;
	/**
	 * Null until set; nothing here checks that the items' prices add up to amount.
	 */
	private ArrayList<CartItemBean> items;

	public HashMap<String, String> getAmount() {
		return amount;
	}

	public void setAmount(HashMap<String, String> amount) {
		this.amount = amount;
	}

	public ArrayList<CartItemBean> getItems() {
		return items;
	}

	public void setItems(ArrayList<CartItemBean> items) {
		this.items = items;
	}
}
