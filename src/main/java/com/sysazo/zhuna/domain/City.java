/*
 * Mutable bean for one city, holding every value as a string, including hotelnum.
 */
package com.sysazo.zhuna.domain;

/**
 * 城市
 */
public class City {

	private String id;
	private String name;
	private String suoxie;
	private String pinyin;
	/**
	 * quhao and hotelnum have setters only, so nothing outside this class can read them back
	 * through it.
	 */
	private String quhao;
	private String hotelnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSuoxie() {
		return suoxie;
	}

	public void setSuoxie(String suoxie) {
		this.suoxie = suoxie;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setQuhao(String quhao) {
		this.quhao = quhao;
	}

	public void setHotelnum(String hotelnum) {
		this.hotelnum = hotelnum;
	}
}
