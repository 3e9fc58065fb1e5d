/*
 * Mutable holder for two strings, a result message and a boolean flag, each filled by its setter
 * and read by its getter; no field depends on another.
 */
package com.valletia.model;

/**
 * 确认订单页面对象
 */
public class OrderConfirmPage {

	/**
	 * 支付订单号
	 */
	private String tn;
	/**
	 * 订单编号
	 */
	private String ddh;
	/**
	 * 结果信息
	 */
	private String resultMsg;
	/**
	 * Starts as false, and the three strings start as null, until a setter is called.
	 */
	private boolean b;

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getDdh() {
		return ddh;
	}

	public void setDdh(String ddh) {
		this.ddh = ddh;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public boolean isB() {
		return b;
	}

	public void setB(boolean b) {
		this.b = b;
	}

}
