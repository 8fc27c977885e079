/*
 * Stores accounts with their password and a time value in a local SQLite table keyed by account.
 * The constructor opens a writable database and holds it until close. Callers choose between
 * insert and update, using isExist to learn whether the account is already stored; getAll returns
 * account names only, newest time first.
 */
package com.telmerel.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本机保存的账号
 */
public class DataHelper {
	private static final String TABLE = "account";
	private SQLiteDatabase db;

	public DataHelper(Context context) {
		db = new SQLiteOpenHelper(context, "sdk_account.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// account is the primary key, so each account has at most one row.
				db.execSQL("CREATE TABLE " + TABLE + " (account TEXT PRIMARY KEY, pwd TEXT, time TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	private ContentValues values(String pwd, String time) {
		ContentValues values = new ContentValues();
		values.put("pwd", pwd);
		values.put("time", time);
		return values;
	}

	public void insert(String account, String pwd, String time) {
		ContentValues values = values(pwd, time);
		values.put("account", account);
		// A duplicate account is rejected by the key and the existing row stays unchanged;
		// SQLiteDatabase.insert reports that as -1 instead of throwing.
		db.insert(TABLE, null, values);
	}

	public void update(String account, String pwd, String time) {
		db.update(TABLE, values(pwd, time), "account = ?", new String[] { account });
	}

	public boolean isExist(String account) {
		// A stored row whose pwd is null also counts as absent.
		return getPwd(account) != null;
	}

	public String getPwd(String account) {
		Cursor cursor = db.query(TABLE, new String[] { "pwd" }, "account = ?", new String[] { account }, null,
				null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 全部账号，最近使用的在前 */
	public List<Map<String, String>> getAll() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = db.query(TABLE, new String[] { "account" }, null, null, null, null,
				"CAST(time AS INTEGER) DESC");
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("account", cursor.getString(0));
			list.add(map);
		}
		cursor.close();
		return list;
	}

	public void close() {
		db.close();
	}
}
