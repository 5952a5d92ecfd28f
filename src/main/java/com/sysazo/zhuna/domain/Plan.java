/*
 * Serializable public-field bean for one plan, whose nested static classes are also Serializable,
 * so a Plan serializes together with its dates, Description and Carrule.
 */
package com.sysazo.zhuna.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 房型下的价格计划
 */
public class Plan implements Serializable {
	public String planid;
	public String planname;
	public String menshi;
	public String status;
	/**
	 * jiangjin is an int and totalprice a double, unlike the string prices elsewhere; a double sum
	 * such as 0.1 + 0.2 gives 0.30000000000000004.
	 */
	public int jiangjin;
	public double totalprice;
	public List<Dates> dates;
	public Description description;
	public Carrule carrule;

	/**
	 * 增值服务
	 */
	public static class Description implements Serializable {
		public String addvalues;
	}

	/**
	 * 担保规则
	 */
	public static class Carrule implements Serializable {
		public int status;
		public int norule;
		public int romms;
		public String stattime;
		public String endtime;
	}
}
