/*
 * Public-field holder for a location result: a numeric ret code, two area names, address text and
 * coordinates kept as strings.
 */
package com.sysazo.zhuna.domain;

/**
 * 基站定位返回的地址
 */
public class Address {
	public int ret;
	public String b_area;
	public String s_area;
	public String address;
	public String lon;
	public String lat;
}
