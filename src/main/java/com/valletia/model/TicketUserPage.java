/*
 * Frequent-traveller entry with an id and three certificate fields, all plain get/set pairs.
 * Because it is Serializable, a whole object can be put into an Intent or Bundle.
 */
package com.valletia.model;

import java.io.Serializable;

/**
 * 常用旅客
 */
public class TicketUserPage implements Serializable {
	private int tuid;
	private String cert_name;
	private String cert_type;
	private String cert_num;

	public int getTuid() {
		return tuid;
	}

	public void setTuid(int tuid) {
		this.tuid = tuid;
	}

	public String getCert_name() {
		return cert_name;
	}

	public void setCert_name(String cert_name) {
		this.cert_name = cert_name;
	}

	public String getCert_type() {
		return cert_type;
	}

	public void setCert_type(String cert_type) {
		this.cert_type = cert_type;
	}

	public String getCert_num() {
		return cert_num;
	}

	public void setCert_num(String cert_num) {
		this.cert_num = cert_num;
	}
}
