/*
 * Serializable gift entry: id, name, the amount left as text and the list of items it holds.
 * Fields are stored and read as given; nothing here parses giftSurplus as a number.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.List;

public class GameGiftBean implements Serializable {
	private static final long serialVersionUID = 4590918294016240934L;
	private String giftId;
	private String giftName;
	/**
	 * 剩余量, the percentage left, kept as text; screens append "%" themselves.
	 */
	private String giftSurplus;
	/**
	 * One entry per item in the gift; entities join them with commas.
	 */
	private List<String> giftContent;

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getGiftSurplus() {
		return giftSurplus;
	}

	public void setGiftSurplus(String giftSurplus) {
		this.giftSurplus = giftSurplus;
	}

	public List<String> getGiftContent() {
		return giftContent;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it show through
	 * getGiftContent.
	 */
	public void setGiftContent(List<String> giftContent) {
		this.giftContent = giftContent;
	}
}
