/*
 * Wraps one writable SQLite handle for the bus_history table described by QueryedBusLineColumn.
 * The constructor opens the database through the helper at once, and insert, deleteById and
 * getHistoryList all use that same handle until closeDB closes it. Nothing reopens db, so an
 * instance cannot be used again after closing.
 */
package com.galtatix.yidaobus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtatix.yidaobus.model.QueryedBusLine;

import java.util.ArrayList;

public class DataBaseService {

	private DateBaseHelper mDataBaseHelper = null;
	private SQLiteDatabase db = null;
	private Context mContext = null;

	public DataBaseService(Context context) {
		mContext = context;
		this.mDataBaseHelper = new DateBaseHelper(mContext);
		// Opening here rather than on first use means any failure to open surfaces from the
		// constructor.
		this.db = mDataBaseHelper.getWritableDatabase();
	}

	/**
	 * 数据库是否打开
	 * @return
	 */
	public boolean isDBOpen() {
		if (db != null) {
			return db.isOpen();
		} else {
			return false;
		}

	}

	/***
	 * 关闭数据库
	 */
	public void closeDB() {
		// The guard makes a repeated closeDB, or one with a null handle, do nothing.
		if (isDBOpen()) {
			db.close();
		}
	}

	/**
	 * 插入
	 * @param busline
	 * @return
	 */
	public long insert(QueryedBusLine busline) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(QueryedBusLineColumn.COLUMN_BUSLINE_NAME,busline.getBusName());
		mContentValues.put(QueryedBusLineColumn.COLUMN_BUSLINE_STARPOS,busline.getStarPos());
		mContentValues.put(QueryedBusLineColumn.COLUMN_BUSLINE_ENDPOS,busline.getEndPos());
		mContentValues.put(QueryedBusLineColumn.COLUMN_BUSLINE_TIMEP,busline.getTimetemp());
		
		// Returns the new row id, or -1 if the insert fails; _ID is left out so SQLite assigns it.
		return db.insert(QueryedBusLineColumn.TABLE_NAME, null, mContentValues);
	}

	/**
	 * 通过主key删除  
	 * @param key
	 * @return
	 */
	public int deleteById(int key) {
		// The int key becomes a string for the ? placeholder; returns the number of rows removed,
		// 0 if no row has that id.
		return db.delete(QueryedBusLineColumn.TABLE_NAME, QueryedBusLineColumn._ID+ "= ?",
				new String[] { key+"" });

	}

	public void update() {
	}

	
	public ArrayList<QueryedBusLine> getHistoryList(){
		ArrayList<QueryedBusLine> data = null;
		QueryedBusLine QueryedBus = null;
		Cursor cur = db.query(QueryedBusLineColumn.TABLE_NAME, null,null, null, null, null,
				QueryedBusLineColumn.COLUMN_BUSLINE_TIMEP);
		if (cur != null) {
			try{
				// data stays null if the cursor is null or has no columns; a table with no rows
				// yields an empty list.
				if (cur.getColumnCount() > 0) {
					data = new ArrayList<QueryedBusLine>();
					while(cur.moveToNext()){
						int id = cur.getInt(cur.getColumnIndex(QueryedBusLineColumn._ID));
						String busName = cur.getString(cur.getColumnIndex(QueryedBusLineColumn.COLUMN_BUSLINE_NAME));
						String starPos = cur.getString(cur.getColumnIndex(QueryedBusLineColumn.COLUMN_BUSLINE_STARPOS));
						String endPos = cur.getString(cur.getColumnIndex(QueryedBusLineColumn.COLUMN_BUSLINE_ENDPOS));
						long timestemp = cur.getLong(cur.getColumnIndex(QueryedBusLineColumn.COLUMN_BUSLINE_TIMEP));
						QueryedBus = new QueryedBusLine(id,busName,starPos,endPos,timestemp);
						data.add(QueryedBus);
					}
				}
			}catch(Exception e){
				// An error mid-read is only printed, so the caller gets the rows read up to that
				// point.
				e.printStackTrace();
			}finally{
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
			}
		}
		return data;
	}

}
