/*
 * Holds a reply: a success flag, a message and a map of named values, each read and written
 * through accessors.
 */
package com.valletia.model;

import java.util.Map;

public class JsonPage {
	private boolean success;
	private String msg;
	private Map<String, Object> map;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}
