/*
 * Serializable pair of public string fields for one day and its price; Plan keeps a List of these,
 * so they must be serializable for a Plan to serialize.
 */
package com.sysazo.zhuna.domain;

import java.io.Serializable;

/**
 * 每日房价
 */
public class Dates implements Serializable {
	public String day;
	public String price;
}
