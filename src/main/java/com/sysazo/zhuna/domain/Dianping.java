/*
 * Result bean in which msgbox is the only readable field; all the other fields are write-only
 * through their setters.
 */
package com.sysazo.zhuna.domain;

/**
 * 点评提交结果
 */
public class Dianping {

	/**
	 * The only field with a getter, so it is the one value other code can read from this object.
	 */
	private String msgbox;
	private String uid;
	private String orderid;
	private String hotelid;
	private String hotelname;
	private String xinghao;
	private String jiangjin;
	/**
	 * tm1 and tm2 are set as a pair of plain strings; nothing here checks their format or their
	 * order.
	 */
	private String tm1;
	private String tm2;
	private String rno;
	private String haoping;
	private String note;
	private String yinxiang;

	public String getMsgbox() {
		return msgbox;
	}

	public void setMsgbox(String msgbox) {
		this.msgbox = msgbox;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public void setHotelname(String hotelname) {
		this.hotelname = hotelname;
	}

	public void setXinghao(String xinghao) {
		this.xinghao = xinghao;
	}

	public void setJiangjin(String jiangjin) {
		this.jiangjin = jiangjin;
	}

	public void setTm1(String tm1) {
		this.tm1 = tm1;
	}

	public void setTm2(String tm2) {
		this.tm2 = tm2;
	}

	public void setRno(String rno) {
		this.rno = rno;
	}

	public void setHaoping(String haoping) {
		this.haoping = haoping;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setYinxiang(String yinxiang) {
		this.yinxiang = yinxiang;
	}
}
