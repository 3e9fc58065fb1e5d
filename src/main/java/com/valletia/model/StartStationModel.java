/*
 * Holds a station's name, number and an int count, set through the three-argument constructor or
 * the setters.
 */
package com.valletia.model;

/**
 * 启动车站实体 单独保存每个启动车站的班次条数
 */
public class StartStationModel {
	/**
	 * 车站名称
	 */
	private String CZMC;
	/**
	 * 车站编号
	 */
	private String CZBH;
	/**
	 * 有票班次条数
	 */
	private int PBTS;

	/**
	 * Leaves both strings null and the count 0.
	 */
	public StartStationModel(){
		
	}
	
	/**
	 * Stores the arguments as given, with no checks.
	 */
	public StartStationModel(String cZMC, String cZBH, int pBTS) {
		super();
		CZMC = cZMC;
		CZBH = cZBH;
		PBTS = pBTS;
	}

	public String getCZMC() {
		return CZMC;
	}

	public void setCZMC(String cZMC) {
		CZMC = cZMC;
	}

	public String getCZBH() {
		return CZBH;
	}

	public void setCZBH(String cZBH) {
		CZBH = cZBH;
	}

	public int getPBTS() {
		return PBTS;
	}

	public void setPBTS(int pBTS) {
		PBTS = pBTS;
	}

}
