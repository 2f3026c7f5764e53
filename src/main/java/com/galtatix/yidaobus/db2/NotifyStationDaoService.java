/*
 * Offers insert, update, delete and list operations on station notification rows by passing each
 * call straight to one static ORMLite DAO. getInstance must run before any other method, because
 * daoInstance is set only there. Without it, the other methods throw a NullPointerException. Each
 * write returns the number of rows it affected.
 */
package com.galtatix.yidaobus.db2;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.model.BusLineStationItem;

import java.sql.SQLException;
import java.util.List;

public class NotifyStationDaoService {
	private static NotifyStationDaoService instance;
	private static DatabaseHelper dataBaseInstance;
	private static Dao<BusLineStationItem, Integer> daoInstance;

	// 根据context返回NotifyStationDaoService单例实例
	public static NotifyStationDaoService getInstance(Context context)
			throws SQLException {
		if (instance == null) {
			instance = new NotifyStationDaoService();
		}
		if (daoInstance == null) {
			// Calls getDao on the shared helper directly instead of its cached getter, and keeps
			// the result for the life of the process.
			daoInstance = DatabaseHelper.getIntance(context).getDao(BusLineStationItem.class);
		}
		return instance;
	}

	public List<BusLineStationItem> getAllNotifyStations() throws SQLException {

		return daoInstance.queryForAll();
	}

	public int insert(BusLineStationItem newStation) throws SQLException {
		return daoInstance.create(newStation);
	}

	public int update(BusLineStationItem oldStation) throws SQLException {
		return daoInstance.update(oldStation);
	}

	public int deleteById(int id) throws SQLException {
		return daoInstance.deleteById(id);
	}

	public int delete(BusLineStationItem bean) throws SQLException {
		return daoInstance.delete(bean);
	}

	public void release() {
		if (dataBaseInstance != null) {
			dataBaseInstance.close();
			OpenHelperManager.releaseHelper();
		}
		dataBaseInstance = null;
	}

}
