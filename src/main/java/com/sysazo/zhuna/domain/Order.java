/*
 * Serializable bean for one order, made up entirely of String fields, so it can go through Java
 * serialization as it is. Every field has a getter and setter pair, except hotelid and istel,
 * which can only be set.
 */
package com.sysazo.zhuna.domain;

import java.io.Serializable;

/**
 * 订单
 */
public class Order implements Serializable {

	/**
	 * isdp and uploadpic are plain strings; this class attaches no fixed set of values to them.
	 */
	private String isdp;
	private String uploadpic;
	private String id;
	/**
	 * Write-only: setHotelid stores it, but no getter returns it.
	 */
	private String hotelid;
	private String hotelname;
	private String roomid;
	private String xinghao;
	private String address;
	private String telphone;
	/**
	 * rooms, z_price and daily_price are strings, so any arithmetic needs parsing first; nothing
	 * here checks that they hold numbers.
	 */
	private String rooms;
	private String z_price;
	private String rzname;
	private String rzmobile;
	/**
	 * rztm1 and rztm2 are an independent pair of strings; this class does not check their format
	 * or whether the first comes before the second.
	 */
	private String rztm1;
	private String rztm2;
	private String daily_price;
	private String orderstatus;
	private String formid;
	private String jiangjin;
	private String confirmtype;
	/**
	 * istel can only be set; no method in this class returns it.
	 */
	private String istel;
	private String yuanyin;

	public String getIsdp() {
		return isdp;
	}

	public void setIsdp(String isdp) {
		this.isdp = isdp;
	}

	public String getUploadpic() {
		return uploadpic;
	}

	public void setUploadpic(String uploadpic) {
		this.uploadpic = uploadpic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public String getHotelname() {
		return hotelname;
	}

	public void setHotelname(String hotelname) {
		this.hotelname = hotelname;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getXinghao() {
		return xinghao;
	}

	public void setXinghao(String xinghao) {
		this.xinghao = xinghao;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getRooms() {
		return rooms;
	}

	public void setRooms(String rooms) {
		this.rooms = rooms;
	}

	public String getZ_price() {
		return z_price;
	}

	public void setZ_price(String z_price) {
		this.z_price = z_price;
	}

	public String getRzname() {
		return rzname;
	}

	public void setRzname(String rzname) {
		this.rzname = rzname;
	}

	public String getRzmobile() {
		return rzmobile;
	}

	public void setRzmobile(String rzmobile) {
		this.rzmobile = rzmobile;
	}

	public String getRztm1() {
		return rztm1;
	}

	public void setRztm1(String rztm1) {
		this.rztm1 = rztm1;
	}

	public String getRztm2() {
		return rztm2;
	}

	public void setRztm2(String rztm2) {
		this.rztm2 = rztm2;
	}

	public String getDaily_price() {
		return daily_price;
	}

	public void setDaily_price(String daily_price) {
		this.daily_price = daily_price;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getJiangjin() {
		return jiangjin;
	}

	public void setJiangjin(String jiangjin) {
		this.jiangjin = jiangjin;
	}

	public String getConfirmtype() {
		return confirmtype;
	}

	public void setConfirmtype(String confirmtype) {
		this.confirmtype = confirmtype;
	}

	public void setIstel(String istel) {
		this.istel = istel;
	}

	public String getYuanyin() {
		return yuanyin;
	}

	public void setYuanyin(String yuanyin) {
		this.yuanyin = yuanyin;
	}
}
