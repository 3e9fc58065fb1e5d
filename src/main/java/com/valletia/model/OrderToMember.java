/*
 * Carries one order's details as a Serializable bean, with strings for the text fields, doubles
 * for amounts and three Integer fields. Each field is read and written only through its own getter
 * and setter. No setter checks, converts or derives anything, so a getter returns whatever was
 * last set or the field's starting value. Those starting values are null, 0.0, the empty string or
 * 1, set in the field declarations.
 */
package com.valletia.model;

import java.io.Serializable;

/**
 * 会员订单简明信息实体
 */
public class OrderToMember implements Serializable {
	/**
	 * 订单编号
	 */
	private String ddh;
	private String ccbh;
	/**
	 * 乘车人姓名
	 */
	private String xm;
	/**
	 * 证件类型
	 */
	private String zjlx;
	/**
	 * 证件号码
	 */
	private String zjhm;
	/**
	 * 发车时间
	 */
	private String fcsj;

	private String qdzm;
	/**
	 * 车型名称
	 */
	private String cxmc;
	/**
	 * 目的地
	 */
	private String mdzm;
	/**
	 * Starts as the empty string rather than null, so getSpsj returns "" on a fresh object;
	 * setSpsj(null) can still make it null.
	 */
	private String spsj = "";
	/**
	 * 订单状态
	 */
	private Integer ddzt;
	private String dyzt;
	/**
	 * 车站名称
	 */
	private String czmc;
	/**
	 * Starts at 1 rather than null, unlike the other Integer fields. A caller that unboxes
	 * getMem_status() to int gets a NullPointerException only if setMem_status(null) was called.
	 */
	private Integer mem_status = 1;
	
	/**
	 * Boxed Integer, so it stays null until setOid is called; unboxing it before then throws a
	 * NullPointerException.
	 */
	private Integer oid;
	private String qpmm;
	private String gddh;
	private String sjhm;
	private String lxdz;
	private String dpsj;
	private String gpzs;
	/**
	 * Like every double field here, it starts at 0.0, so a fresh object cannot tell an amount that
	 * was never set from one set to 0.
	 */
	private double zpk;
	private double dlf;
	/**
	 * Starts as the empty string, like spsj and dysj, so a fresh object yields "" here, not null.
	 */
	private String ph = "";
	private String zwbh;
	private String dysj = "";
	private double pj;
	private String pjmc;
	private double fjf1;
	private double fjf2;
	private double fjf3;
	private double fjf4;
	private String xlmc;
	
	/**
	 * Returns the boxed value as stored, which is null if setOid was never called.
	 */
	public Integer getOid() {
		return oid;
	}
	public void setOid(Integer oid) {
		this.oid = oid;
	}

	public String getDdh() {
		return ddh;
	}

	public void setDdh(String ddh) {
		this.ddh = ddh;
	}

	public String getZjlx() {
		return zjlx;
	}

	public void setZjlx(String zjlx) {
		this.zjlx = zjlx;
	}

	public String getZjhm() {
		return zjhm;
	}

	public void setZjhm(String zjhm) {
		this.zjhm = zjhm;
	}

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getQpmm() {
		return qpmm;
	}

	public void setQpmm(String qpmm) {
		this.qpmm = qpmm;
	}

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getGddh() {
		return gddh;
	}

	public void setGddh(String gddh) {
		this.gddh = gddh;
	}

	public String getLxdz() {
		return lxdz;
	}

	public void setLxdz(String lxdz) {
		this.lxdz = lxdz;
	}

	/**
	 * Returns null until setDdzt is called, because ddzt has no starting value, unlike mem_status.
	 */
	public Integer getDdzt() {
		return ddzt;
	}

	public void setDdzt(Integer ddzt) {
		this.ddzt = ddzt;
	}

	public String getDpsj() {
		return dpsj;
	}

	public void setDpsj(String dpsj) {
		this.dpsj = dpsj;
	}

	public String getGpzs() {
		return gpzs;
	}

	public void setGpzs(String gpzs) {
		this.gpzs = gpzs;
	}

	public double getZpk() {
		return zpk;
	}

	public void setZpk(double zpk) {
		this.zpk = zpk;
	}

	public double getDlf() {
		return dlf;
	}

	public void setDlf(double dlf) {
		this.dlf = dlf;
	}

	public String getPh() {
		return ph;
	}

	public void setPh(String ph) {
		this.ph = ph;
	}

	public String getCcbh() {
		return ccbh;
	}

	public void setCcbh(String ccbh) {
		this.ccbh = ccbh;
	}

	public String getZwbh() {
		return zwbh;
	}

	public void setZwbh(String zwbh) {
		this.zwbh = zwbh;
	}

	public String getFcsj() {
		return fcsj;
	}

	public void setFcsj(String fcsj) {
		this.fcsj = fcsj;
	}

	public String getSpsj() {
		return spsj;
	}

	public void setSpsj(String spsj) {
		this.spsj = spsj;
	}

	public double getPj() {
		return pj;
	}

	public void setPj(double pj) {
		this.pj = pj;
	}

	public String getPjmc() {
		return pjmc;
	}

	public void setPjmc(String pjmc) {
		this.pjmc = pjmc;
	}

	public double getFjf1() {
		return fjf1;
	}

	public void setFjf1(double fjf1) {
		this.fjf1 = fjf1;
	}

	public double getFjf2() {
		return fjf2;
	}

	public void setFjf2(double fjf2) {
		this.fjf2 = fjf2;
	}

	public double getFjf3() {
		return fjf3;
	}

	public void setFjf3(double fjf3) {
		this.fjf3 = fjf3;
	}

	public double getFjf4() {
		return fjf4;
	}

	public void setFjf4(double fjf4) {
		this.fjf4 = fjf4;
	}

	public String getXlmc() {
		return xlmc;
	}

	public void setXlmc(String xlmc) {
		this.xlmc = xlmc;
	}

	public String getCxmc() {
		return cxmc;
	}

	public void setCxmc(String cxmc) {
		this.cxmc = cxmc;
	}

	public String getQdzm() {
		return qdzm;
	}

	public void setQdzm(String qdzm) {
		this.qdzm = qdzm;
	}

	public String getMdzm() {
		return mdzm;
	}

	public void setMdzm(String mdzm) {
		this.mdzm = mdzm;
	}

	public String getCzmc() {
		return czmc;
	}

	public void setCzmc(String czmc) {
		this.czmc = czmc;
	}

	public String getDyzt() {
		return dyzt;
	}

	public void setDyzt(String dyzt) {
		this.dyzt = dyzt;
	}

	public String getDysj() {
		return dysj;
	}

	public void setDysj(String dysj) {
		this.dysj = dysj;
	}

	/**
	 * Returns 1 on a fresh object, or whatever setMem_status last stored, null included.
	 */
	public Integer getMem_status() {
		return mem_status;
	}

	public void setMem_status(Integer mem_status) {
		this.mem_status = mem_status;
	}
	
}
