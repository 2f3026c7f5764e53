/*
 * Manages one SQLite database through ORMLite, holding six tables that are created together in
 * onCreate and dropped and rebuilt together in onUpgrade. Each DAO getter builds its DAO on first
 * call, keeps it in a field and returns that same object afterwards. close shuts the connection
 * and clears every cached field, so DAOs obtained before close should not be reused. getIntance
 * hands out one process-wide helper that it obtains once from OpenHelperManager.
 */
package com.galtatix.yidaobus.db2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.model.DBBusPath;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;
import com.galtatix.yidaobus.model.OnBusLineItem;
import com.galtatix.yidaobus.model.ViewBusLineItem;
import com.galtatix.yidaobus.model.WaittingBusInfo;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "yongdaoyongche.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Assigned only inside getIntance, and only while still null.
     */
    private static DatabaseHelper instance = null;

    private Dao<ViewBusLineItem, Integer> busLineDAO = null;
    private Dao<HistoryViewBusLineItem, Integer> historyBusLineDAO = null;
    private Dao<BusLineStationItem, Integer> notifyStationDao = null;
    private Dao<DBBusPath, Integer> busPathDao = null;
    private Dao<WaittingBusInfo, Integer> WaittingBusInfoDao = null;
    private Dao<OnBusLineItem, Integer> onBusLineDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call goes through OpenHelperManager; every later call returns the stored
     * object directly, whatever Context is passed and whether or not the helper has since been
     * closed.
     */
    public static DatabaseHelper getIntance(Context context) {
        if (instance == null) {
            instance = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // All six creations share one try block, so if one fails the tables after it are not
        // created; the exception is printed and not rethrown, so the database still opens.
        try {
            TableUtils.createTable(connectionSource, ViewBusLineItem.class);
            TableUtils.createTable(connectionSource, BusLineStationItem.class);
            TableUtils.createTable(connectionSource, DBBusPath.class);
            TableUtils.createTable(connectionSource, WaittingBusInfo.class);
            TableUtils.createTable(connectionSource, HistoryViewBusLineItem.class);
            TableUtils.createTable(connectionSource, OnBusLineItem.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVer, int newVer) {
        // oldVer and newVer are not consulted: any version change drops all six tables and
        // rebuilds them empty, losing every stored row.
        try {
            // The true flag ignores errors from a table that does not exist, so a partly created
            // schema can still be rebuilt.
            TableUtils.dropTable(connectionSource, ViewBusLineItem.class, true);
            TableUtils.dropTable(connectionSource, BusLineStationItem.class, true);
            TableUtils.dropTable(connectionSource, DBBusPath.class, true);
            TableUtils.dropTable(connectionSource, WaittingBusInfo.class, true);
            TableUtils.dropTable(connectionSource, HistoryViewBusLineItem.class, true);
            TableUtils.dropTable(connectionSource, OnBusLineItem.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row of the mapped table but keeps the table itself, unlike dropTable in
     * onUpgrade.
     */
    public <T> void clearTable(Class<T> classz) throws SQLException {
        TableUtils.clearTable(getConnectionSource(), classz);
    }

    /**
     * The same lazy pattern is used by each getter below: getDao is called only while the field is
     * null.
     */
    public Dao<ViewBusLineItem, Integer> getBusLineDAO() throws SQLException {
        if (null == busLineDAO) {
            busLineDAO = getDao(ViewBusLineItem.class);
        }
        return busLineDAO;
    }

    public Dao<HistoryViewBusLineItem, Integer> getHistoryBusLineDAO()
            throws SQLException {
        if (null == historyBusLineDAO) {
            historyBusLineDAO = getDao(HistoryViewBusLineItem.class);
        }
        return historyBusLineDAO;
    }

    public Dao<OnBusLineItem, Integer> getOnBusLineDao() throws SQLException{
        if(null == onBusLineDao){
            onBusLineDao = getDao(OnBusLineItem.class);
        }
        return onBusLineDao;
    }

    public Dao<BusLineStationItem, Integer> getNotifyStationDao() throws SQLException {
        if (null == notifyStationDao) {
            notifyStationDao = getDao(BusLineStationItem.class);
        }
        return notifyStationDao;
    }

    public Dao<DBBusPath, Integer> getBusPathDAO() throws SQLException {
        if (null == busPathDao) {
            busPathDao = getDao(DBBusPath.class);
        }
        return busPathDao;
    }

    public Dao<WaittingBusInfo, Integer> getWaittingBusInfoDAO()
            throws SQLException {
        if (null == WaittingBusInfoDao) {
            WaittingBusInfoDao = getDao(WaittingBusInfo.class);
        }
        return WaittingBusInfoDao;
    }

    /**
     * Drops cached DAOs so the next getter builds them again from the reopened connection.
     */
    @Override
    public void close() {
        // The connection is closed before the fields are cleared.
        super.close();

        busLineDAO = null;
        notifyStationDao = null;
        busPathDao = null;
        WaittingBusInfoDao = null;
        historyBusLineDAO = null;
        onBusLineDao = null;

    }

}
