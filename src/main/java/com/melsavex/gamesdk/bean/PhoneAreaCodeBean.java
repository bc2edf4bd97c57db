/*
 * One entry of the area code list: the dialling code, the area's name and an index text, all plain
 * strings with getters and setters.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class PhoneAreaCodeBean implements Serializable {
	private static final long serialVersionUID = -8907186339906318643L;
	/**
	 * Text, so a leading "+" or zero is kept exactly as given.
	 */
	private String areaCode;
	private String areaName;
	/**
	 * Index text for the letter bar; nothing here checks it against areaName.
	 */
	private String nameIndex;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getNameIndex() {
		return nameIndex;
	}

	public void setNameIndex(String nameIndex) {
		this.nameIndex = nameIndex;
	}
}
