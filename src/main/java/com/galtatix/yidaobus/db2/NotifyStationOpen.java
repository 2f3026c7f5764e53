/*
 * Keeps one shared access point to the notification-station table and the bus-line table. Add,
 * update and successful delete send the broadcast action "com.yidaobus.notifydata.update.action"
 * so that listeners can reload. Failures are printed and never thrown. Queries then return null,
 * and deleteNotifyStation returns -1. release gives the helper back to OpenHelperManager and
 * clears the singleton, so the next getInstance acquires a fresh helper.
 */
package com.galtatix.yidaobus.db2;

import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.model.ViewBusLineItem;
import com.galtatix.yidaobus.utils.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyStationOpen {
	private static NotifyStationOpen instance;
	private DatabaseHelper databaseHelper = null;

	/**
	 * Taken from the first getInstance call and used for every later broadcast.
	 */
	private Context mContext;

	private NotifyStationOpen(Context context) {
		mContext = context;
		databaseHelper = getHelper(context);
	}

	public static NotifyStationOpen getInstance(Context context) {
		if (instance == null) {
			// Later calls ignore their context argument until release clears instance.
			instance = new NotifyStationOpen(context);
		}
		return instance;
	}

	public void addNotifyItem(BusLineStationItem item) {
		if (getNotifyStationDao() != null) {
			try {
				getNotifyStationDao().create(item);
				// Sent only after create returns, so a failed insert sends no broadcast.
				mContext.sendBroadcast(new Intent(
						"com.yidaobus.notifydata.update.action"));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateNotifyItem(BusLineStationItem item) {
		if (getNotifyStationDao() != null) {
			try {
				getNotifyStationDao().update(item);
				mContext.sendBroadcast(new Intent(
						"com.yidaobus.notifydata.update.action"));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches rows whose "bus_line_id" column equals lineid exactly. It returns null, not an empty
	 * list, when the DAO is unavailable or the query fails.
	 */
	public List<BusLineStationItem> getNotifyStationsById(String lineid) {
		if (getNotifyStationDao() != null) {
			Map<String, Object> idmap = new HashMap<>();

			idmap.put("bus_line_id", lineid);

			try {
				return getNotifyStationDao().queryForFieldValuesArgs(idmap);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public int deleteNotifyStation(BusLineStationItem item) {
		Dao<BusLineStationItem, Integer> dao = getNotifyStationDao();
		if (dao != null) {
			try {
				// delete returns the number of rows removed. A count of 0 means no matching row
				// and sends no broadcast, while -1 means the DAO was missing or an exception
				// occurred.
				int delete = dao.delete(item);
				if (delete > 0){
					mContext.sendBroadcast(new Intent(
							"com.yidaobus.notifydata.update.action"));
				}
				Logger.d("delete", delete + "");
				return delete;
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		return -1;
	}

	public List<BusLineStationItem> getAllNotifyStations() {
		Dao<BusLineStationItem, Integer> dao = getNotifyStationDao();
		if (dao != null) {
			try {
				return dao.queryForAll();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns null once release has cleared databaseHelper or if the helper's getter fails, which
	 * is why each public method checks for null first.
	 */
	private Dao<BusLineStationItem, Integer> getNotifyStationDao() {
		try {
			if (databaseHelper != null)
				return databaseHelper.getNotifyStationDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Called only from the constructor, where databaseHelper is still null, so it always acquires
	 * a helper from OpenHelperManager.
	 */
	private DatabaseHelper getHelper(Context context) {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(context,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * Shares the helper's cached bus-line DAO, so it becomes invalid once the helper is closed.
	 */
	public Dao<ViewBusLineItem, Integer> getViewBusLineDao() {
		try {
			if (databaseHelper != null)
				return databaseHelper.getBusLineDAO();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Clearing instance as well as the helper makes the next getInstance build a new object with a
	 * new helper.
	 */
	public void release() {
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
			instance = null;

		}
	}

}
