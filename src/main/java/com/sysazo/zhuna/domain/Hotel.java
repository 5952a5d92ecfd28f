/*
 * Serializable bean for one hotel, combining listing data (name, star, price, address,
 * coordinates, distance), review counts, two parallel sets of photo fields, descriptive texts, and
 * two ints for the result count and the page size. Every field is a String, float or int, so the
 * whole object serializes without extra work. Most fields have a getter and setter pair. xAxes,
 * yAxes, zhongpingNumber, canyin and zhinan can only be set.
 */
package com.sysazo.zhuna.domain;

import java.io.Serializable;

/**
 * 酒店
 */
public class Hotel implements Serializable {

	private String id;
	private String hotelname;
	private String star;
	private String price;
	private String address;
	/**
	 * xAxes and yAxes have setters but no getters, so values stored here cannot be read back
	 * through this class.
	 */
	private float xAxes;
	private float yAxes;
	/**
	 * Held as float: near 116 the gap between adjacent floats is 2^-17, about 0.0000076, so a
	 * value such as 116.3974512 keeps only about five decimal places.
	 */
	private float lat;
	private float lng;
	private String cityinfo;
	private String cityname;
	private String shangyequ;
	private String juli;
	private String juliname;
	private String picture;
	/**
	 * haoping and the three count fields below are strings, so any arithmetic on them, such as a
	 * total of 12 + 3 + 1, requires parsing first.
	 */
	private String haoping;
	private String haopingNumber;
	/**
	 * Setter only; no getter reads this count back.
	 */
	private String zhongpingNumber;
	private String chapingNumber;
	/**
	 * First of two parallel groups of four strings (num, min, max, txt); the user-prefixed group
	 * below has the same shape and separate values.
	 */
	private String hpicnum;
	private String hpicmin;
	private String hpicmax;
	private String hpictxt;
	private String userHpicnum;
	private String userHpicmin;
	private String userHpicmax;
	private String userHpictxt;
	private String traffic;
	private String service;
	/**
	 * canyin and zhinan (below) are write-only through this class.
	 */
	private String canyin;
	private String card;
	private String zhinan;
	private String content;
	/**
	 * hotelNum and pageSize are primitives, so an unset value reads as 0 and cannot be told apart
	 * from a real zero.
	 */
	private int hotelNum;
	private int pageSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHotelname() {
		return hotelname;
	}

	public void setHotelname(String hotelname) {
		this.hotelname = hotelname;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setXAxes(float xAxes) {
		this.xAxes = xAxes;
	}

	public void setYAxes(float yAxes) {
		this.yAxes = yAxes;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public String getCityinfo() {
		return cityinfo;
	}

	public void setCityinfo(String cityinfo) {
		this.cityinfo = cityinfo;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getShangyequ() {
		return shangyequ;
	}

	public void setShangyequ(String shangyequ) {
		this.shangyequ = shangyequ;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public String getJuliname() {
		return juliname;
	}

	public void setJuliname(String juliname) {
		this.juliname = juliname;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getHaoping() {
		return haoping;
	}

	public void setHaoping(String haoping) {
		this.haoping = haoping;
	}

	public String getHaopingNumber() {
		return haopingNumber;
	}

	public void setHaopingNumber(String haopingNumber) {
		this.haopingNumber = haopingNumber;
	}

	public void setZhongpingNumber(String zhongpingNumber) {
		this.zhongpingNumber = zhongpingNumber;
	}

	public String getChapingNumber() {
		return chapingNumber;
	}

	public void setChapingNumber(String chapingNumber) {
		this.chapingNumber = chapingNumber;
	}

	public String getHpicnum() {
		return hpicnum;
	}

	public void setHpicnum(String hpicnum) {
		this.hpicnum = hpicnum;
	}

	public String getHpicmin() {
		return hpicmin;
	}

	public void setHpicmin(String hpicmin) {
		this.hpicmin = hpicmin;
	}

	public String getHpicmax() {
		return hpicmax;
	}

	public void setHpicmax(String hpicmax) {
		this.hpicmax = hpicmax;
	}

	public String getHpictxt() {
		return hpictxt;
	}

	public void setHpictxt(String hpictxt) {
		this.hpictxt = hpictxt;
	}

	public String getUserHpicnum() {
		return userHpicnum;
	}

	public void setUserHpicnum(String userHpicnum) {
		this.userHpicnum = userHpicnum;
	}

	public String getUserHpicmin() {
		return userHpicmin;
	}

	public void setUserHpicmin(String userHpicmin) {
		this.userHpicmin = userHpicmin;
	}

	public String getUserHpicmax() {
		return userHpicmax;
	}

	public void setUserHpicmax(String userHpicmax) {
		this.userHpicmax = userHpicmax;
	}

	public String getUserHpictxt() {
		return userHpictxt;
	}

	public void setUserHpictxt(String userHpictxt) {
		this.userHpictxt = userHpictxt;
	}

	public String getTraffic() {
		return traffic;
	}

	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setCanyin(String canyin) {
		this.canyin = canyin;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public void setZhinan(String zhinan) {
		this.zhinan = zhinan;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHotelNum() {
		return hotelNum;
	}

	public void setHotelNum(int hotelNum) {
		this.hotelNum = hotelNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
