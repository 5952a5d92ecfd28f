/*
 * Serializable bean for one saved hotel that can also hold a list of further MyHotel entries in
 * mHotellist, so one object may serve as a container. Only hotelid, hotelName, cityid, cityname
 * and the list have getters. id, address, content, picture, cbd, xingji, hnum and note are
 * write-only through this class.
 */
package com.sysazo.zhuna.domain;

import java.io.Serializable;
import java.util.Vector;

/**
 * 常住酒店
 */
public class MyHotel implements Serializable {

	/**
	 * id has a setter but no getter, unlike hotelid below, which can also be read.
	 */
	private String id;
	private String hotelid;
	private String hotelName;
	private String address;
	private String content;
	private String picture;
	private String cbd;
	private String xingji;
	private String hnum;
	private String note;
	private String cityid;
	private String cityname;
	/**
	 * Null until setMHotellist is called; for the outer object to serialize, the list and each
	 * MyHotel in it must be serializable too.
	 */
	private Vector<MyHotel> mHotellist;

	public void setId(String id) {
		this.id = id;
	}

	public String getHotelid() {
		return hotelid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setCbd(String cbd) {
		this.cbd = cbd;
	}

	public void setXingji(String xingji) {
		this.xingji = xingji;
	}

	public void setHnum(String hnum) {
		this.hnum = hnum;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	/**
	 * Returns the stored Vector itself rather than a copy, so changes made by callers alter this
	 * object's list.
	 */
	public Vector<MyHotel> getMHotellist() {
		return mHotellist;
	}

	public void setMHotellist(Vector<MyHotel> mHotellist) {
		this.mHotellist = mHotellist;
	}
}
