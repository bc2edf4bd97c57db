/*
 * Pairs a list of past login users with a separate total count.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;
import java.util.List;

public class GetHistoryLoginUserBean implements Serializable {
	private static final long serialVersionUID = -4582405269602328628L;
	private List<HistoryLoginUserBean> historyLoginUser;
	/**
	 * Set independently of the list, so it can differ from the list's size; nothing here keeps the
	 * two in step.
	 */
	private int total;

	public List<HistoryLoginUserBean> getHistoryLoginUser() {
		return historyLoginUser;
	}

	public void setHistoryLoginUser(List<HistoryLoginUserBean> historyLoginUser) {
		this.historyLoginUser = historyLoginUser;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
