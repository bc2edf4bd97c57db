/*
 * Serializable pair of a post's id and name, both text and null until set, with plain getters and
 * setters and no checks.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class GameCirclePostBean implements Serializable {
	private static final long serialVersionUID = 1739443552384596695L;
	private String postId;
	private String postName;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}
}
