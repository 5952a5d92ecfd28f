/*
 * Serializable public-field bean for one room type, holding descriptive strings and the room's
 * Plan entries in planlist.
 */
package com.sysazo.zhuna.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 房型
 */
public class Room implements Serializable {
	public String rid;
	public String title;
	public String area;
	public String floor;
	public String adsl;
	public String bed;
	public String notes;
	public List<Plan> planlist;
}
