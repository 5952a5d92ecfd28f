/*
 * Member bean whose uid, username, realName, money, key and error have getter and setter pairs;
 * regTime and txMoney can only be set.
 */
package com.sysazo.zhuna.domain;

/**
 * 会员信息
 */
public class User {

	private String uid;
	private String username;
	private String realName;
	private String regTime;
	/**
	 * money stays a string; compare amounts only after parsing, because string order puts "9"
	 * after "10".
	 */
	private String money;
	private String txMoney;
	/**
	 * key has a getter and setter like uid, so the same object carries both values.
	 */
	private String key;
	private String error;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setRegTime(String regTime) {
		this.regTime = regTime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setTxMoney(String txMoney) {
		this.txMoney = txMoney;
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
