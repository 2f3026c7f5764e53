/*
 * Opens the bus_history.db SQLite file that stores the lines a user has queried. SQLiteOpenHelper
 * runs onCreate to build the QueryedBusLineColumn table when the database is first opened, and
 * runs onUpgrade when DATABASE_VERSION is raised.
 */
package com.galtatix.yidaobus.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 查询过的线路的数据库（表见 QueryedBusLineColumn）
 */
public class DateBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "bus_history.db";
	private static final int DATABASE_VERSION = 1;

	public DateBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(QueryedBusLineColumn.createTableSentence());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table before onCreate discards every stored row, so an upgrade starts with
		// empty history.
		db.execSQL("DROP TABLE IF EXISTS " + QueryedBusLineColumn.TABLE_NAME);
		onCreate(db);
	}
}
