/*
 * One line of a cart: an id, texts to show, a unit price as a value/unit map and a count, with
 * plain getters and setters and nothing computed or checked.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.HashMap;

public class CartItemBean implements Serializable {
	private static final long serialVersionUID = -3692030070762553288L;
	private String id;
	private String name;
	private String description;
	/**
	 * Unit price as a "value"/"unit" pair, like CartBean's amount.
	 */
	private HashMap<String, String> price;
	/**
	 * Plain int, 0 until set; a line total (price value times quantity) is not worked out anywhere
	 * here, so whoever needs one must compute it.
	 */
	private int quantity;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public HashMap<String, String> getPrice() {
		return price;
	}

	public void setPrice(HashMap<String, String> price) {
		this.price = price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
