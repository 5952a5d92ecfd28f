/*
 * Result bean in which only error can be read back; uid, hotelid and note are stored by their
 * setters, but no getter exposes them.
 */
package com.sysazo.zhuna.domain;

/**
 * 常住酒店的添加/删除结果
 */
public class ControllerHotel {

	private String error;
	private String uid;
	private String hotelid;
	private String note;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
