/*
 * Top-level container whose single rooms list leads down to Room, then Plan, then Dates.
 */
package com.sysazo.zhuna.domain;

import java.util.List;

/**
 * 酒店房型信息（由Gson解析json得到，字段名即json键名）
 */
public class RoomInfo {
	public List<Room> rooms;
}
