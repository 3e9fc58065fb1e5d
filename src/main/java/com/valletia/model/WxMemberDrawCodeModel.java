/*
 * Data for one draw code: code, status, info and source, all kept as strings. ChouJiangQuanAdapter
 * turns status values 0 to 2 and a source of 1 into display labels.
 */
package com.valletia.model;

/**
 * 抽奖券
 */
public class WxMemberDrawCodeModel {
	private String code;
	private String status;
	private String info;
	private String codefrom;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCodefrom() {
		return codefrom;
	}

	public void setCodefrom(String codefrom) {
		this.codefrom = codefrom;
	}
}
