/*
 * Bean tree for the pay screen's channel list: Channels holds a notice text and a list of
 * ChannelGroup, and each group holds its label and a list of loosely typed channel maps. All
 * fields are null until set, and the setters keep the given lists themselves.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The payment channels the pay screen offers, in groups, with a notice shown above them.
 */
public class Channels implements Serializable {
	private static final long serialVersionUID = 4816952395820915382L;
	private String notice;
	private ArrayList<ChannelGroup> channelGroups;

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public ArrayList<ChannelGroup> getChannelGroups() {
		return channelGroups;
	}

	public void setChannelGroups(ArrayList<ChannelGroup> channelGroups) {
		this.channelGroups = channelGroups;
	}

	/**
	 * Static, so fastjson can build it without an enclosing Channels.
	 */
	public static class ChannelGroup implements Serializable {
		private static final long serialVersionUID = -7204583816457093215L;
		private String displayName;
		/**
		 * Each channel is a map; the pay screen reads its "name" (e.g. "alipay").
		 */
		private ArrayList<HashMap<String, Object>> channels;

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		/**
		 * Returns the stored list itself; a channel's values are untyped Objects, so readers must
		 * cast each value they take out.
		 */
		public ArrayList<HashMap<String, Object>> getChannels() {
			return channels;
		}

		public void setChannels(ArrayList<HashMap<String, Object>> channels) {
			this.channels = channels;
		}
	}
}
