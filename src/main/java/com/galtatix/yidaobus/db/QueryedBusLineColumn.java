/*
 * Names the bus_history table and its columns and builds the SQL that creates it; _ID comes from
 * BaseColumns and is the auto-incrementing key that DataBaseService deletes by.
 */
package com.galtatix.yidaobus.db;

import android.provider.BaseColumns;

import com.galtatix.yidaobus.utils.Logger;

public class QueryedBusLineColumn implements BaseColumns
{
	private static final String TAG = QueryedBusLineColumn.class.getSimpleName();
    public static final String TABLE_NAME = "bus_history";
    public static final String COLUMN_BUSLINE_NAME = "busline_name";//线路名称
    public static final String COLUMN_BUSLINE_STARPOS = "starpos";//起始点
    public static final String COLUMN_BUSLINE_ENDPOS = "endpos";//结束点
    public static final String COLUMN_BUSLINE_TIMEP = "timetmp";//时间戳
    
    public static String createTableSentence(){
    	StringBuilder sBuilder = new StringBuilder();
    	// Builds CREATE TABLE IF NOT EXISTS bus_history(_id INTEGER PRIMARY KEY
    	// AUTOINCREMENT,busline_name TEXT ,starpos TEXT ,endpos TEXT,timetmp LONG ); IF NOT EXISTS
    	// lets it run on a database that already has the table.
    	sBuilder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
    	.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT")
    	.append(",")
    	.append(COLUMN_BUSLINE_NAME).append(" TEXT ")
    	.append(",")
    	.append(COLUMN_BUSLINE_STARPOS).append(" TEXT ")
    	.append(",")
    	.append(COLUMN_BUSLINE_ENDPOS).append(" TEXT").append(",")
    	.append(COLUMN_BUSLINE_TIMEP).append(" LONG ").append(")");
    	
    	Logger.d(TAG,sBuilder.toString());
    	return sBuilder.toString();
    }
}
