/*
 * Holds a login reply with a success flag, a message and a member; it has getters only.
 */
package com.valletia.model;

public class LoginPage {
	private boolean success;
	private String msg;
	private MemberPage object;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public MemberPage getObject() {
		return object;
	}
}
