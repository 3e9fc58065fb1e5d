/*
 * Holds a server version reply: code, notes and file path, all strings exposed only through
 * getters.
 */
package com.valletia.model;

import java.io.Serializable;

/**
 * 服务器返回的版本信息
 */
public class Version implements Serializable {
	private String verCode;
	private String verReplain;
	private String filepath;

	public String getVerCode() {
		return verCode;
	}

	public String getVerReplain() {
		return verReplain;
	}

	public String getFilepath() {
		return filepath;
	}
}
