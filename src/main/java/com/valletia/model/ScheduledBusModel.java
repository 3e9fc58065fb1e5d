/*
 * Serializable bean with sixteen String fields. Every field is held as text, including those named
 * for mileage and fare, so a caller that needs a number must parse it and handle null or malformed
 * text itself. Each setter simply stores its argument. toString prints every field.
 */
package com.valletia.model;

import java.io.Serializable;

public class ScheduledBusModel implements Serializable {

	/**
	 * 车次编号
	 */
	private String CCBH;

	/**
	 * 车站名称
	 */
	private String CZMC;

	/**
	 * 线路名称
	 */
	private String XLMC;

	/**
	 * 起点站名称 (起点站)
	 */
	private String QDZMC;

	/**
	 * 线路站点名称(经过站)
	 */
	private String XLZDZMC;

	/**
	 * 目的站名称(终点站)
	 */
	private String MDZMC;

	/**
	 * 发车日期
	 */
	private String FCRQ;

	/**
	 * 发车时间
	 */
	private String FCSJ;

	/**
	 * 车型名称
	 */
	private String CXMC;

	/**
	 * Plain String with no default; it is null until setYPZS is called.
	 */
	private String YPZS;

	/**
	 * 里程
	 */
	private String LC;

	/**
	 * 票价
	 */
	private String PJ;

	/**
	 * 票价名称
	 */
	private String PJMC;

	/**
	 * PJF1 to PJF4 are four separate Strings, each null until its own setter runs; nothing here
	 * combines them with PJ.
	 */
	private String PJF1;

	private String PJF2;

	private String PJF3;

	private String PJF4;

	/**
	 * Returns the stored text unchanged, or null if setCCBH was never called.
	 */
	public String getCCBH() {
		return CCBH;
	}

	/**
	 * The parameter cCBH differs from the field CCBH only in case, so the bare assignment writes
	 * the field. Naming the parameter CCBH would make it assign to itself and leave the field
	 * unchanged. The same holds for every setter in this class.
	 */
	public void setCCBH(String cCBH) {
		CCBH = cCBH;
	}

	public String getCZMC() {
		return CZMC;
	}

	public void setCZMC(String cZMC) {
		CZMC = cZMC;
	}

	public String getXLMC() {
		return XLMC;
	}

	public void setXLMC(String xLMC) {
		XLMC = xLMC;
	}

	public String getQDZMC() {
		return QDZMC;
	}

	public void setQDZMC(String qDZMC) {
		QDZMC = qDZMC;
	}

	public String getXLZDZMC() {
		return XLZDZMC;
	}

	public void setXLZDZMC(String xLZDZMC) {
		XLZDZMC = xLZDZMC;
	}

	public String getMDZMC() {
		return MDZMC;
	}

	public void setMDZMC(String mDZMC) {
		MDZMC = mDZMC;
	}

	public String getFCRQ() {
		return FCRQ;
	}

	public void setFCRQ(String fCRQ) {
		FCRQ = fCRQ;
	}

	public String getFCSJ() {
		return FCSJ;
	}

	public void setFCSJ(String fCSJ) {
		FCSJ = fCSJ;
	}

	public String getCXMC() {
		return CXMC;
	}

	public void setCXMC(String cXMC) {
		CXMC = cXMC;
	}

	public String getYPZS() {
		return YPZS;
	}

	public void setYPZS(String yPZS) {
		YPZS = yPZS;
	}

	public String getLC() {
		return LC;
	}

	public void setLC(String lC) {
		LC = lC;
	}

	public String getPJ() {
		return PJ;
	}

	public void setPJ(String pJ) {
		PJ = pJ;
	}

	public String getPJMC() {
		return PJMC;
	}

	public void setPJMC(String pJMC) {
		PJMC = pJMC;
	}

	public String getPJF1() {
		return PJF1;
	}

	public void setPJF1(String pJF1) {
		PJF1 = pJF1;
	}

	public String getPJF2() {
		return PJF2;
	}

	public void setPJF2(String pJF2) {
		PJF2 = pJF2;
	}

	public String getPJF3() {
		return PJF3;
	}

	public void setPJF3(String pJF3) {
		PJF3 = pJF3;
	}

	public String getPJF4() {
		return PJF4;
	}

	public void setPJF4(String pJF4) {
		PJF4 = pJF4;
	}

	/**
	 * Lists all sixteen fields in declaration order, with unset ones shown as the text null.
	 */
	@Override
	public String toString() {
		return "ScheduledBusModel [CCBH=" + CCBH + ", CZMC=" + CZMC
				+ ", XLMC=" + XLMC + ", QDZMC=" + QDZMC + ", XLZDZMC="
				+ XLZDZMC + ", MDZMC=" + MDZMC + ", FCRQ=" + FCRQ + ", FCSJ="
				+ FCSJ + ", CXMC=" + CXMC + ", YPZS=" + YPZS + ", LC=" + LC
				+ ", PJ=" + PJ + ", PJMC=" + PJMC + ", PJF1=" + PJF1 + ", PJF2="
				+ PJF2 + ", PJF3=" + PJF3 + ", PJF4=" + PJF4 + "]";
	}

}
