/*
 * Holds one payment order record as a serializable value object: identifiers, the game, a cart, a
 * fee made of an amount and a unit, create and pay times, pay mode, remark and a numeric status.
 * The class has no logic beyond get and set pairs, so each field keeps exactly what was last
 * stored, and fields that are never set stay null or 0.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class AccountPayNoteBean implements Serializable {
	/**
	 * Changing this number makes instances serialized earlier fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 7633172655113725137L;
	private String id;
	private String OrderCode;
	private String TradeCode;
	private String GameId;
	private String GameName;
	private CartBean Cart;
	private feeBean Fee;
	private String CreateTime;
	private String PayTime;

	private String PayMode;

	private String ResupplyOrder;
	private String Remark;
	/**
	 * Defaults to 0 when never set, so a status of 0 cannot be told apart from a missing status
	 * here.
	 */
	private int OrderStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderCode() {
		return OrderCode;
	}

	public void setOrderCode(String orderCode) {
		OrderCode = orderCode;
	}

	public String getTradeCode() {
		return TradeCode;
	}

	public void setTradeCode(String tradeCode) {
		TradeCode = tradeCode;
	}

	public String getGameId() {
		return GameId;
	}

	public void setGameId(String gameId) {
		GameId = gameId;
	}

	public String getGameName() {
		return GameName;
	}

	public void setGameName(String gameName) {
		GameName = gameName;
	}

	public CartBean getCart() {
		return Cart;
	}

	public void setCart(CartBean cart) {
		Cart = cart;
	}

	public feeBean getFee() {
		return Fee;
	}

	public void setFee(feeBean fee) {
		Fee = fee;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getPayTime() {
		return PayTime;
	}

	public void setPayTime(String payTime) {
		PayTime = payTime;
	}

	public String getPayMode() {
		return PayMode;
	}

	public void setPayMode(String payMode) {
		PayMode = payMode;
	}

	public String getResupplyOrder() {
		return ResupplyOrder;
	}

	public void setResupplyOrder(String resupplyOrder) {
		ResupplyOrder = resupplyOrder;
	}

	public String getRemark() {
		return Remark;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}

	/**
	 * Non-static inner class: each instance holds a hidden reference to its enclosing
	 * AccountPayNoteBean, must be created through one, and serializes that outer object along with
	 * itself.
	 */
	public class feeBean implements Serializable {
		public double Value;
		public String Unit;

		public double getValue() {
			return Value;
		}

		public void setValue(double value) {
			Value = value;
		}

		public String getUnit() {
			return Unit;
		}

		public void setUnit(String unit) {
			Unit = unit;
		}
	}
}
