/*
 * Carries one club's id, name and member count, together with a list of hot club items and a list
 * of posts, as a serializable value object with plain accessors.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.List;

public class GameCircleBean implements Serializable {
	private static final long serialVersionUID = -1762782876845761513L;
	/**
	 * The member count is kept as text, so callers must parse it before doing any arithmetic on
	 * it.
	 */
	private String clubTotalMembers;
	private String clubId;
	private String clubName;
	private List<GameHotCircleBean> hotClubItems;
	private List<GameCirclePostBean> clubPosts;

	public String getClubTotalMembers() {
		return clubTotalMembers;
	}

	public void setClubTotalMembers(String clubTotalMembers) {
		this.clubTotalMembers = clubTotalMembers;
	}

	public List<GameHotCircleBean> getHotClubItems() {
		return hotClubItems;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to that list show through
	 * getHotClubItems.
	 */
	public void setHotClubItems(List<GameHotCircleBean> hotClubItems) {
		this.hotClubItems = hotClubItems;
	}

	public List<GameCirclePostBean> getClubPosts() {
		return clubPosts;
	}

	public void setClubPosts(List<GameCirclePostBean> clubPosts) {
		this.clubPosts = clubPosts;
	}

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public String getClubName() {
		return clubName;
	}

	public void setClubName(String clubName) {
		this.clubName = clubName;
	}
}
