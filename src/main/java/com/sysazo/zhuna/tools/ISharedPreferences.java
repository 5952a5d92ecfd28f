/*
 * Wraps one private SharedPreferences file, named at construction, for string and boolean values;
 * each write opens its own editor and commits at once.
 */
package com.sysazo.zhuna.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户配置的读写
 */
public class ISharedPreferences {

	private SharedPreferences sp;

	public ISharedPreferences(Context context, String name) {
		// MODE_PRIVATE limits the file to this app; the same name always maps to the same file.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// 没有该键时返回null
	public String getValue(String key) {
		return sp.getString(key, null);
	}

	// value为null时删除该键
	public void putValue(String key, String value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		// commit writes synchronously, so a call on the main thread waits for the disk write to
		// finish.
		editor.commit();
	}

	// 没有该键时返回true（显示提示）
	public boolean getBooleanValue(String key) {
		return sp.getBoolean(key, true);
	}

	public void putBooleanValue(String key, boolean value) {
		// The same one-shot editor pattern as putValue, but with no removal case, since a boolean
		// cannot be null.
		sp.edit().putBoolean(key, value).commit();
	}
}
