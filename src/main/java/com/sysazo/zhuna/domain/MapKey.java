/*
 * Bean for one map label; c and k can only be set, while name and strlatlon can also be read.
 */
package com.sysazo.zhuna.domain;

/**
 * 地图标注
 */
public class MapKey {

	private String c;
	private String k;
	private String name;
	/**
	 * Kept as one unparsed string; this class does not split it into separate coordinates.
	 */
	private String strlatlon;

	public void setC(String c) {
		this.c = c;
	}

	public void setK(String k) {
		this.k = k;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStrlatlon() {
		return strlatlon;
	}

	public void setStrlatlon(String strlatlon) {
		this.strlatlon = strlatlon;
	}
}
