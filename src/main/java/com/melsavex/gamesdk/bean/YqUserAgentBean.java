/*
 * Flat holder of device, network, app and game facts gathered for each request; it computes
 * nothing itself, so every field holds whatever the code that fills it puts there. Strings stay
 * null and the two ints 0 until set, so an unfilled bean reads as os 0, which is not the Android
 * value 1, and nt 0, unknown network.
 */
package com.melsavex.gamesdk.bean;

import java.io.Serializable;

/**
 * User agent sent with each request as JSON; the short names are the keys the server reads.
 */
public class YqUserAgentBean implements Serializable {
	private static final long serialVersionUID = -1566622676683807415L;
	/**
	 * 位置, "longitude,latitude"
	 */
	private String ln;
	/**
	 * 运营商 (subscriber id)
	 */
	private String ca;
	/**
	 * 国家
	 */
	private String cy;
	/**
	 * 语言
	 */
	private String le;
	/**
	 * 系统类型, 1 for Android
	 */
	private int os;
	/**
	 * 系统版本, "sdkInt_release"
	 */
	private String ov;
	/**
	 * SDK版本
	 */
	private String sv;
	/**
	 * 分辨率, "widthxheight"
	 */
	private String rn;
	/**
	 * 包名
	 */
	private String pt;
	/**
	 * 机型
	 */
	private String dm;
	/**
	 * 设备ID
	 */
	private String sdi;
	/**
	 * 渠道
	 */
	private String sca;
	/**
	 * 游戏ID
	 */
	private String sgi;
	/**
	 * 网络类型: -1 无网络, 0 未知, 1 wifi, 2 2g, 3 3g, 4 4g
	 */
	private int nt;

	public String getLn() {
		return ln;
	}

	/**
	 * Takes the pair as one text; nothing here checks its order or format.
	 */
	public void setLn(String ln) {
		this.ln = ln;
	}

	public String getCa() {
		return ca;
	}

	public void setCa(String ca) {
		this.ca = ca;
	}

	public String getCy() {
		return cy;
	}

	public void setCy(String cy) {
		this.cy = cy;
	}

	public String getLe() {
		return le;
	}

	public void setLe(String le) {
		this.le = le;
	}

	public int getOs() {
		return os;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public String getOv() {
		return ov;
	}

	/**
	 * Expects the two parts already joined, e.g. "28_9" for sdkInt 28 and release "9".
	 */
	public void setOv(String ov) {
		this.ov = ov;
	}

	public String getSv() {
		return sv;
	}

	public void setSv(String sv) {
		this.sv = sv;
	}

	public String getRn() {
		return rn;
	}

	/**
	 * Expects e.g. "1080x1920" for width 1080 and height 1920; nothing checks the form.
	 */
	public void setRn(String rn) {
		this.rn = rn;
	}

	public String getPt() {
		return pt;
	}

	public void setPt(String pt) {
		this.pt = pt;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getSdi() {
		return sdi;
	}

	public void setSdi(String sdi) {
		this.sdi = sdi;
	}

	public String getSca() {
		return sca;
	}

	public void setSca(String sca) {
		this.sca = sca;
	}

	public String getSgi() {
		return sgi;
	}

	public void setSgi(String sgi) {
		this.sgi = sgi;
	}

	public int getNt() {
		return nt;
	}

	public void setNt(int nt) {
		this.nt = nt;
	}
}
