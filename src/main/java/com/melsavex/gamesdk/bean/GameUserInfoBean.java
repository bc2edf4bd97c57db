/*
 * Profile of a user as the server sends it: numeric and text ids, names, avatar, account type,
 * personal details and contact data. Plain fields with getters and setters; nothing is checked or
 * derived, so each screen reads what it needs.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class GameUserInfoBean implements Serializable {
	private static final long serialVersionUID = -8302193421795284035L;
	/**
	 * Plain int, 0 until set.
	 */
	private int userId;
	/**
	 * Text id kept apart from the numeric userId; nothing here keeps the two in step.
	 */
	private String mhrId;
	private String userName;
	private String nickName;
	private String headimageUrl;
	/**
	 * Plain int, 0 until set; what each value means is not defined here.
	 */
	private int authorityType;
	private String sex;
	private String job;
	/**
	 * Text; nothing here parses it as a date.
	 */
	private String birthday;
	private String email;
	/**
	 * Kept apart from phone, so a full number needs both; neither is checked for digits.
	 */
	private String phoneAreaCode;
	private String phone;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getMhrId() {
		return mhrId;
	}

	public void setMhrId(String mhrId) {
		this.mhrId = mhrId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadimageUrl() {
		return headimageUrl;
	}

	public void setHeadimageUrl(String headimageUrl) {
		this.headimageUrl = headimageUrl;
	}

	public int getAuthorityType() {
		return authorityType;
	}

	public void setAuthorityType(int authorityType) {
		this.authorityType = authorityType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneAreaCode() {
		return phoneAreaCode;
	}

	public void setPhoneAreaCode(String phoneAreaCode) {
		this.phoneAreaCode = phoneAreaCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
