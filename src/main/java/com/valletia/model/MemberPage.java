/*
 * Member record kept in the local FinalDb store. The @Id annotation makes uid the key column.
 * MainActivity treats the presence of any row of this type as being logged in.
 */
package com.valletia.model;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 会员信息，登录后存入本地FinalDb
 */
public class MemberPage {
	/**
	 * uid has no setter here, so a MemberPage built with new keeps uid 0.
	 */
	@Id(column = "uid")
	private int uid;
	private String username;
	private String telphone;
	private String pwd;
	private String cred_card;
	private String email;
	/**
	 * score has only a getter, unlike gold and dig_egg_count, which can also be set.
	 */
	private int score;
	private int gold;
	private int dig_egg_count;

	/**
	 * No-argument constructor; MainActivityTest saves an instance made this way with every field
	 * at its default.
	 */
	public MemberPage() {
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getCred_card() {
		return cred_card;
	}

	public void setCred_card(String cred_card) {
		this.cred_card = cred_card;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getScore() {
		return score;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getDig_egg_count() {
		return dig_egg_count;
	}

	public void setDig_egg_count(int dig_egg_count) {
		this.dig_egg_count = dig_egg_count;
	}

	@Override
	public String toString() {
		return "MemberPage [uid=" + uid + ", username=" + username
				+ ", telphone=" + telphone + ", pwd=" + pwd + ", cred_card="
				+ cred_card + ", email=" + email + ", score=" + score
				+ ", gold=" + gold + ", dig_egg_count=" + dig_egg_count + "]";
	}
}
