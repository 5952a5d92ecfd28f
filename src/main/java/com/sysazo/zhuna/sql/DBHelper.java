/*
 * SQLiteOpenHelper for a single contacts table named people, with an autoincrement _id, a name and
 * a tel column. Every operation fetches its connection through getWritableDatabase(), so callers
 * need not call open() first. insert, queryAllData, updateOneData and deleteOneData each work on
 * one People record or on the whole table.
 */
package com.sysazo.zhuna.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysazo.zhuna.sql.data.People;

/**
 * 常用联系人的本地数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "zhuna.db";
	/**
	 * Raising this version makes SQLiteOpenHelper call onUpgrade on existing installs, and
	 * onUpgrade drops every stored contact.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_TABLE = "people";
	private static final String KEY_ID = "_id";
	private static final String KEY_NAME = "name";
	private static final String KEY_TEL = "tel";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order _id, name, tel matches the indices 0, 1 and 2 that queryAllData reads.
		db.execSQL("CREATE TABLE " + DB_TABLE + " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_NAME + " TEXT, "
				+ KEY_TEL + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing rows are discarded rather than migrated; the table is then rebuilt empty by
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
		onCreate(db);
	}

	// 打开数据库；各操作都通过getWritableDatabase()取连接，close()之后再用会重新打开
	public void open() {
		getWritableDatabase();
	}

	// 返回新记录的id，失败返回-1
	public long insert(People people) {
		ContentValues values = new ContentValues();
		// people must be non-null; a null name or tel is stored as SQL NULL.
		values.put(KEY_NAME, people.name);
		values.put(KEY_TEL, people.tel);
		return getWritableDatabase().insert(DB_TABLE, null, values);
	}

	// 按id顺序返回全部联系人，没有时返回空数组
	public People[] queryAllData() {
		Cursor cursor = getWritableDatabase().query(DB_TABLE,
				new String[] { KEY_ID, KEY_NAME, KEY_TEL }, null, null, null,
				null, KEY_ID);
		// The array is sized from getCount before iterating, so each moveToNext fills the next
		// slot; three rows fill indices 0 to 2.
		People[] peoples = new People[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			People people = new People();
			people.id = cursor.getInt(0);
			people.name = cursor.getString(1);
			people.tel = cursor.getString(2);
			peoples[i++] = people;
		}
		cursor.close();
		return peoples;
	}

	// 返回修改的行数
	public long updateOneData(int id, People people) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, people.name);
		values.put(KEY_TEL, people.tel);
		// The id is bound as a "?" argument; an id that matches no row changes nothing and returns
		// 0.
		return getWritableDatabase().update(DB_TABLE, values, KEY_ID + "=?",
				new String[] { String.valueOf(id) });
	}

	// 返回删除的行数
	public long deleteOneData(int id) {
		// The same binding as the update; deleting an absent id returns 0.
		return getWritableDatabase().delete(DB_TABLE, KEY_ID + "=?",
				new String[] { String.valueOf(id) });
	}
}
