/*
 * A circle in the hot list: id, icon, name, intro and activity count, all text as the server sends
 * them, with plain getters and setters.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

public class GameHotCircleBean implements Serializable {
	private static final long serialVersionUID = 3283504794315334565L;
	private String id;
	/**
	 * Text only; nothing here loads the image it names or checks that it exists.
	 */
	private String icon;
	private String name;
	private String intro;
	/**
	 * Activity count already formatted as text by the server.
	 */
	private String vitalityString;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getVitalityString() {
		return vitalityString;
	}

	public void setVitalityString(String vitalityString) {
		this.vitalityString = vitalityString;
	}
}
