/*
 * Result bean whose only readable field is error; mobile and issend are set but never exposed.
 */
package com.sysazo.zhuna.domain;

/**
 * 找回密码结果
 */
public class Password {

	private String error;
	private String mobile;
	private String issend;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setIssend(String issend) {
		this.issend = issend;
	}
}
