/*
 * Holds two public static final string constants, U and M.
 */
package com.sysazo.zhuna.tools;

public class Tools {
	public static final String U = "YOUR_U_VALUE";
	public static final String M = "YOUR_M_VALUE";

}
