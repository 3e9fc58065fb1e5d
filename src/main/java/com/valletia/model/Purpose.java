/*
 * Row type for afinal's SQLite mapping, stored in a table named Purpose with id as the key column.
 * The five-string constructor fills every field except id, which stays null until setId is called.
 * toString prints all six fields.
 */
package com.valletia.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "Purpose")
public class Purpose  implements Serializable {
	/**
	 * The key column is id, and it is never set by either constructor.
	 */
	@Id(column = "id")
	private Integer id;
	private String zmbh;
	private String zdmc;
	private String zmsr;
	private String sssf;
	private String czbh;

	/**
	 * Leaves all six fields null.
	 */
	public Purpose(){}
	
	/**
	 * The arguments are stored in the order they are given, and id is left null.
	 */
	public Purpose(String zmbh, String zdmc, String zmsr, String sssf,
			String czbh) {
		super();
		this.zmbh = zmbh;
		this.zdmc = zdmc;
		this.zmsr = zmsr;
		this.sssf = sssf;
		this.czbh = czbh;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getZmbh() {
		return zmbh;
	}

	public void setZmbh(String zmbh) {
		this.zmbh = zmbh;
	}

	public String getZdmc() {
		return zdmc;
	}

	public void setZdmc(String zdmc) {
		this.zdmc = zdmc;
	}

	public String getZmsr() {
		return zmsr;
	}

	public void setZmsr(String zmsr) {
		this.zmsr = zmsr;
	}

	public String getSssf() {
		return sssf;
	}

	public void setSssf(String sssf) {
		this.sssf = sssf;
	}

	public String getCzbh() {
		return czbh;
	}

	public void setCzbh(String czbh) {
		this.czbh = czbh;
	}

	/**
	 * Prints the fields in declaration order; any unset field appears as the text null.
	 */
	@Override
	public String toString() {
		return "Purpose [id=" + id + ", zmbh=" + zmbh + ", zdmc=" + zdmc
				+ ", zmsr=" + zmsr + ", sssf=" + sssf + ", czbh=" + czbh + "]";
	}
}
