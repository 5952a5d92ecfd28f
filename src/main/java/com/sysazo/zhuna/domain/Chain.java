/*
 * Mutable bean for one hotel chain, holding id, name, picture and apartnum as strings.
 */
package com.sysazo.zhuna.domain;

/**
 * 连锁酒店
 */
public class Chain {

	private String id;
	private String name;
	private String picture;
	/**
	 * Write-only from outside: setApartnum stores it, but no method in this class returns it.
	 */
	private String apartnum;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setApartnum(String apartnum) {
		this.apartnum = apartnum;
	}
}
