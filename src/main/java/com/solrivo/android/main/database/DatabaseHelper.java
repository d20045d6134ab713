/*
 * Keeps one SQLiteOpenHelper for the whole process, built on the application context so that no
 * activity is held. Every query, insert, update and delete goes through getWritableDatabase, which
 * creates picture_tbl on first use through onCreate; open() only makes that happen early.
 */
package com.solrivo.android.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, which holds picture_tbl. open() may be called again after close().
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "pictures.db", null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// dynamic holds 1 for the live set and -1 for a picture taken out of it, as ImageEntry
		// uses it.
		db.execSQL("create table picture_tbl (_id integer primary key autoincrement, type integer, path text, dynamic integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		getWritableDatabase();
	}

	public Cursor query(String sql, String... args) {
		// The args bind to the ? marks in order.
		return getWritableDatabase().rawQuery(sql, args);
	}

	public long insert(String table, ContentValues values) {
		return getWritableDatabase().insert(table, null, values);
	}

	public int update(String table, ContentValues values, String where, String[] args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public int delete(String table, String where, String[] args) {
		return getWritableDatabase().delete(table, where, args);
	}
}
