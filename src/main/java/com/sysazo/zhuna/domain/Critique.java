/*
 * Mutable bean for one review entry, carrying a page count alongside the review's user, time,
 * rating, hotel and text fields.
 */
package com.sysazo.zhuna.domain;

/**
 * 点评
 */
public class Critique {

	/**
	 * The only int field; every other field is a string holding text exactly as it was set, so the
	 * string fields need parsing before any numeric use.
	 */
	private int maxpage;
	private String yonghu;
	private String addtime;
	/**
	 * haopingid and hotelname (below) have setters but no getters, so values stored in them cannot
	 * be read back through this class.
	 */
	private String haopingid;
	private String haoping;
	private String hid;
	private String hotelname;
	private String xinghao;
	private String content;
	private String yinxiang;
	private String jiangji;

	public int getMaxpage() {
		return maxpage;
	}

	public void setMaxpage(int maxpage) {
		this.maxpage = maxpage;
	}

	public String getYonghu() {
		return yonghu;
	}

	public void setYonghu(String yonghu) {
		this.yonghu = yonghu;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setHaopingid(String haopingid) {
		this.haopingid = haopingid;
	}

	public String getHaoping() {
		return haoping;
	}

	public void setHaoping(String haoping) {
		this.haoping = haoping;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public void setHotelname(String hotelname) {
		this.hotelname = hotelname;
	}

	public String getXinghao() {
		return xinghao;
	}

	public void setXinghao(String xinghao) {
		this.xinghao = xinghao;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getYinxiang() {
		return yinxiang;
	}

	public void setYinxiang(String yinxiang) {
		this.yinxiang = yinxiang;
	}

	public String getJiangji() {
		return jiangji;
	}

	public void setJiangji(String jiangji) {
		this.jiangji = jiangji;
	}
}
