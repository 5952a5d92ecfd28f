/*
 * Registration result bean: mobile, realname, password and agent_id can only be set, while uid,
 * key and error also have getters.
 */
package com.sysazo.zhuna.domain;

/**
 * 注册结果
 */
public class Login {

	private String mobile;
	private String realname;
	private String password;
	private String agent_id;
	/**
	 * uid, key and error are the only values that other code can read back from this object.
	 */
	private String uid;
	private String key;
	private String error;

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
