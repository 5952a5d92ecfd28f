/*
 * Plain data holder for a friend: numeric id, phone number and name.
 */
package com.sysazo.zhuna.sql.data;

/**
 * 好友
 */

public class People {
    public int id;
    public String tel;
    public String name;
}
