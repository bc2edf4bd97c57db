/*
 * One gift already received: record id, gift id, name, intro, icon reference, time received,
 * secret key and item list, all as the server sends them. No field is parsed or checked here.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.List;

public class GameGiftRecordBean implements Serializable {
	private static final long serialVersionUID = 1876632572181650306L;
	/**
	 * Separate from giftId below; nothing here ties one to the other.
	 */
	private String id;
	private String giftId;
	private String name;
	private String giftIntro;
	private String icon;
	/**
	 * Time as text; nothing here parses it, so its format is whatever the server sends.
	 */
	private String getTime;
	private String secretKey;
	private List<String> giftContent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGiftIntro() {
		return giftIntro;
	}

	public void setGiftIntro(String giftIntro) {
		this.giftIntro = giftIntro;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGetTime() {
		return getTime;
	}

	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public List<String> getGiftContent() {
		return giftContent;
	}

	public void setGiftContent(List<String> giftContent) {
		this.giftContent = giftContent;
	}
}
