/*
 * Carries one geocoded place as a serializable value object: address parts as strings, plus
 * latitude and longitude as doubles. Every field has a setter, but only street, prefecture, city
 * and province can be read back through getters here. Nothing is validated. Fields that are never
 * set stay null, or 0.0 for the coordinates.
 */
package com.sysazo.zhuna.location;

import java.io.Serializable;

/**
 * 地理编码得到的位置信息
 */
public class PlaceBean implements Serializable {

	private String fullAddress;
	private String number;
	private String street;
	private String prefecture;
	private String city;
	private String province;
	private String country;
	private String code;
	private double latitude;
	private double longitude;

	public void setFullAddess(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPrefecture() {
		return prefecture;
	}

	public void setPrefecture(String prefecture) {
		this.prefecture = prefecture;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
