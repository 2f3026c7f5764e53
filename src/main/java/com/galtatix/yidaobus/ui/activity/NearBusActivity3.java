/*
 * Shows the bus stops around the device's location in an expandable list, with each stop as a
 * group and the bus lines that really pass it as its children. After a location fix, a POI search
 * looks for stops and widens its radius until it finds some. Each stop's snippet is split into bus
 * names, and each name is looked up by line name and then by line id; a line is kept only if its
 * station list contains the stop. mGroups and mSearchBusLineItems are filled in the same order, so
 * adapter positions index both. The per-line wait button runs this chain: station search, wait
 * request, stored record, arrival estimate, then WaitingBusActivity2 under request code 4. A
 * one-second timer decides when that estimate is worked out again.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.NearByBusAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.ArrivingBus;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;
import com.galtatix.yidaobus.model.NearByBusGroup;
import com.galtatix.yidaobus.model.NearByBusLineItem;
import com.galtatix.yidaobus.model.WaittingBusInfo;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.ui.activity.base.LocateActivity;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.UIHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近站点
 */
public class NearBusActivity3 extends LocateActivity implements Observer {

    private static final String TAG = NearBusActivity3.class.getSimpleName();

    /**
     * Holds this activity as the Context for dialogs, searches, the route planner and the database
     * helper.
     */
    private Activity activity;

    private PullToRefreshExpandableListView listview;

    /**
     * Location from the latest fix, set in update; it is the centre of every POI search bound.
     */
    private LatLonPoint lp;
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索
    private NearByBusAdapter mNearByBusAdapter;

    /**
     * Wait request for the line whose button was tapped; it is created in onItemBtnClick,
     * completed by waitingBus and the server reply, stored in the database and passed to
     * WaitingBusActivity2.
     */
    private WaittingBusInfo mWaittingBusInfo;

    private static final int PAGE_START = 0;  //（从0开始）
    /**
     * Page size for the POI query and for the by-id line query; the by-name query uses 2 instead.
     */
    private static final int PAGE_NUM = 10;
    /**
     * First search radius in meters around the located point; widened by 300 on each empty result
     * (500, 800, 1100, ...) up to MAXSEARCHDIS.
     */
    private static final int FIRSTSEARCHDIS = 500;
    /**
     * Limit for widening the radius: 500, 800, ... up to 4700 all get widened, and 5000 is the
     * last radius searched, so there are at most 16 POI searches per location.
     */
    private static final int MAXSEARCHDIS = 5000;

    /**
     * Passed as the category argument of the POI query, with an empty keyword, so the search is by
     * type.
     */
    private static final String SEARCHKEY = "公交|公交站|公交车站";

    /**
     * Latest POI result; after a widened search it is cut down to its first item.
     */
    private List<PoiItem> poiItems;
    /**
     * One group per stop that yielded bus names; it runs parallel to mSearchBusLineItems, index
     * for index.
     */
    private List<NearByBusGroup> mGroups = new ArrayList<NearByBusGroup>();
    /**
     * Child lists, one per group. Each list is added empty and is filled later by the by-id search
     * callbacks, so the adapter sees it grow with every message 2.
     */
    private List<List<NearByBusLineItem>> mSearchBusLineItems = new ArrayList<List<NearByBusLineItem>>();

    private Dialog errorDialog;

    /**
     * Set only by pull-to-refresh, so message 2 knows to end the refresh animation once and then
     * clear the flag.
     */
    private boolean isReFresh = false;
    /**
     * Total number of bus names parsed from all station POIs; with none, no line search starts.
     */
    private int count = 0;
    /**
     * Number of line-by-id searches, and of name searches without lines, that have come back; the
     * first one closes the progress dialog.
     */
    private int loadCount = 0;
    /**
     * Radius of the current POI search; it starts at FIRSTSEARCHDIS and is reset to it by
     * reLocate.
     */
    private int mSearchDistance = FIRSTSEARCHDIS;

    /**
     * City name from the fix, used by the POI and bus-route queries; the code below is used by the
     * station and line queries.
     */
    private String currentCity = "";
    private String currentCityCode = "";

    /**
     * Created on first use by getHelper and reused after that.
     */
    private DatabaseHelper databaseHelper = null;

    /**
     * Ticks once a second while waits target the same line and station; it is replaced whenever
     * that pair changes.
     */
    private Timer timer = null;
    private TimerTask mTimerTask = null;
    /**
     * Seconds counted by timer messages; every multiple of 300 allows a new estimate.
     */
    private long mWaitTime = 0;
    /**
     * Absolute arrival forecast in epoch milliseconds; it is reused as is when flagAddTime is
     * false.
     */
    private long lastWaitTime = 0;
    /**
     * When true, the next successful wait reply works out a new forecast instead of reusing
     * lastWaitTime.
     */
    private boolean flagAddTime = true;
    /**
     * Line and station the running timer belongs to; an empty value forces a new timer on the next
     * wait.
     */
    private String lockBusLineId;
    private String lockStationId;

    /**
     * Built on the application context, so callers need no Activity to get it.
     */
    public static Intent newIntent() {
        return new Intent(BusApplication.getInstance(), NearBusActivity3.class);
    }

    /**
     * Order matters: the content view must be set before initUI finds the list, and init attaches
     * the adapter. The progress dialog shown in init stays up until the first search result or an
     * error.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_near_bus, BaseTitleBarActivity.TitleType.Normal);
        this.activity = this;
        initUI();
        bindEvent();
        init(savedInstanceState);
    }

    /**
     * Starts the location request with this activity as observer; the fix arrives in update.
     */
    @Override
    protected void locateStarted() {
        bLocationBinder.locate(this);
    }

    /**
     * Request code 4 is WaitingBusActivity2. On RESULT_OK the timer is stopped and the locked pair
     * cleared, so the next wait makes a new timer and a new forecast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 4) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            lockBusLineId = "";
            lockStationId = "";
            mWaitTime = 0;
            mWaitTime = 0;
            flagAddTime = true;
        }
    }

    /**
     * Stops locating, clears the POI listener and cancels the timer before the dialog is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bLocationBinder.quiteLocate(this);
        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        destoryErrorDialog();
    }

    /**
     * Sets the pull, release and refreshing labels on the pull-to-refresh header.
     */
    private void initUI() {
        listview = (PullToRefreshExpandableListView) findViewById(R.id.expandablelistview);
        listview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listview.getLoadingLayoutProxy().setReleaseLabel("松开刷新");
        listview.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
    }

    private void bindEvent() {
        listview.setOnRefreshListener(mOnRefreshListener);
    }

    /**
     * A null group indicator removes the list's default expand arrow; the adapter gets the click
     * callbacks defined below.
     */
    private void init(Bundle savedInstanceState) {
        setTitleTxt("附近站点");
        showProgressDialog("客官请稍候...");
        ExpandableListView actualListView = listview.getRefreshableView();
        mNearByBusAdapter = new NearByBusAdapter(activity, actualListView, mNearByBusAdapterCallBack);
        actualListView.setGroupIndicator(null);
        actualListView.setAdapter(mNearByBusAdapter);
    }

    /**
     * 重新定位
     */
    private void reLocate() {
        // Marks this as a refresh so message 2 calls onRefreshComplete.
        isReFresh = true;
        //赋初值
        count = 0;
        // Counters and radius go back to their start values, and both lists are cleared; without
        // that, groups and children from the previous fix would be kept next to the new ones.
        loadCount = 0;
        mSearchDistance = FIRSTSEARCHDIS;

        mGroups.clear();
        mSearchBusLineItems.clear();
        bLocationBinder.locate(this);
    }

    /**
     * Observer callback for the location request. Locating stops after the first callback, so each
     * locate call yields at most one search. A null fix closes the progress dialog and shows error
     * mode 0.
     */
    @Override
    public void update(Observable observable, Object data) {
        bLocationBinder.quiteLocate(this);
        if (data != null) {
            AMapLocation aLocation = (AMapLocation) data;
            lp = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
            currentCity = aLocation.getCity();
            currentCityCode = aLocation.getCityCode();

            //查找附近的公交站点
            searchNearByBus(mSearchDistance);
            Logger.d(TAG, "searchNearByBus(mSearchDistance);");
        } else {
            dissmissProgressDialog();
            waittingBusError(0);
        }

    }

    /**
     * 查找附近站点
     */
    private void searchNearByBus(int distance) {
        // Empty keyword and SEARCHKEY as category in the located city, first page, up to PAGE_NUM
        // items, bounded by a circle of the given radius around lp.
        query = new PoiSearch.Query("", SEARCHKEY, currentCity);
        query.setPageSize(PAGE_NUM);// 设置每页最多返回多少条poiItem
        query.setPageNum(PAGE_START);//设置查询页码
        poiSearch = new PoiSearch(activity, query);
        poiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        poiSearch.setBound(new PoiSearch.SearchBound(lp, distance, true));// 设置搜索区域
        // The result comes back in mOnPoiSearchListener, which may call this again with a wider
        // radius.
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    /**
     * searchBusStation   返回搜索结果，请求等车
     *
     * @param result
     */
    private void waitingBus(BusStationResult result) {
        List<BusStationItem> busStationItems = result.getBusStations();
        if (busStationItems != null && busStationItems.size() > 0) {
            BusStationItem busStationItem = busStationItems.get(0);
            String stationId = busStationItem.getBusStationId();
            String busId = mWaittingBusInfo.getBusLineItem().getBusLineId();
            LatLonPoint stationLatLon = busStationItem.getLatLonPoint();
            double latitude = stationLatLon.getLatitude();
            double longitude = stationLatLon.getLongitude();

            mWaittingBusInfo.setStationId(stationId);
            mWaittingBusInfo.setBusId(busId);
            mWaittingBusInfo.setLongitude(longitude);
            mWaittingBusInfo.setLatitude(latitude);

            // A new timer starts only when no pair is locked or the line or station differs, so
            // repeated waits on the same pair keep counting up from the first one.
            if (TextUtils.isEmpty(lockBusLineId) || TextUtils.isEmpty(lockStationId) || !lockBusLineId.equals(busId) || !lockStationId.equals(stationId)) {
                lockBusLineId = busId;
                lockStationId = stationId;
                flagAddTime = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // A daemon timer with a 1 ms delay and a 1000 ms period; each tick only posts
                // message 1, so mWaitTime changes on the main thread.
                timer = new Timer(true);
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = mHandler.obtainMessage();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                };
                timer.schedule(mTimerTask, 1, 1000);
            }


            Response.Listener<String> success = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // A null reply, a ret_code other than 200 or bad JSON all show error mode 1.
                    if (response != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int ret_code = responseJson.getInt("ret_code");
                            // Only ret_code 200 counts as success; any other code, or a reply that
                            // does not parse, shows the server error dialog.
                            if (200 == ret_code) {
                                JSONObject result = responseJson.getJSONObject("result");
                                // Queue number and wait id come from the reply's result object;
                                // the record is then saved as a new row on every successful reply.
                                mWaittingBusInfo.setQueueNumber(result.getInt("queue_number"));
                                mWaittingBusInfo.setWaitingBusId(result.getInt("waiting_bus_id"));
                                mWaittingBusInfo.setTime(System.currentTimeMillis());
                                add2DB(mWaittingBusInfo);

                                // A new estimate comes from the result's location array; otherwise
                                // the last forecast is reused and the wait screen opens at once.
                                if (flagAddTime) {
                                    try {
                                        CaculateTimeWaitTime(result);
                                    } catch (JSONException e) {
                                        dissmissProgressDialog();
                                        // A result without a usable location array falls back to
                                        // 15 minutes from now (900 × 1000 ms).
                                        lastWaitTime = 900 * 1000 + System.currentTimeMillis();
                                        mWaittingBusInfo.setForecastTime(lastWaitTime);
                                        Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
                                        startActivityForResult(intent, 4);
                                    }

                                } else {
                                    dissmissProgressDialog();
                                    mWaittingBusInfo.setForecastTime(lastWaitTime);
                                    Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
                                    startActivityForResult(intent, 4);
                                }

                                // Cleared after every success, so later replies reuse lastWaitTime
                                // until the timer reaches a multiple of 300 or the lock changes.
                                flagAddTime = false;
                            } else {
                                waittingBusError(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            waittingBusError(1);
                        }
                    } else {
                        waittingBusError(1);
                    }
                }
            };

            // Any Volley failure is shown as error mode 0.
            Response.ErrorListener error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    waittingBusError(0);
                }
            };

            BusApiHelper.waitingBus(mWaittingBusInfo, success, error);
        } else {
            waittingBusError(0);
        }
    }

    /**
     * 计算等待时间
     *
     * @throws JSONException
     */
    private void CaculateTimeWaitTime(JSONObject responseJson) throws JSONException {
        JSONArray locationArr = responseJson.getJSONArray("location");
        if (locationArr != null) {
            int length = locationArr.length();
            if (length > 0) {
                List<ArrivingBus> tempArrivingBuses = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    ArrivingBus arrivingBus = new ArrivingBus();
                    JSONObject locationObj = locationArr.getJSONObject(i);
                    if (locationObj != null) {
                        arrivingBus.setBusId(locationObj.getString("bus_line_id"));
                        arrivingBus.setBusName(locationObj.getString("bus_line_name"));
                        arrivingBus.setStationName(locationObj.getString("bus_stop_name"));
                        arrivingBus.setStationId(locationObj.getString("bus_stop_id"));
                        arrivingBus.setLatitude(locationObj.getDouble("latitude"));
                        arrivingBus.setLongitude(locationObj.getDouble("longitude"));
                        arrivingBus.setTime(locationObj.getLong("time"));
                        tempArrivingBuses.add(arrivingBus);
                    }
                }
                //取当前站点之前的站名（按线路顺序）
                List<String> sortStationNames = getSortStationNames(mWaittingBusInfo.getBusLineItem());
                if (sortStationNames != null && sortStationNames.size() > 0) {
                    List<ArrivingBus> arrivingBuses = new ArrayList<>();
                    for (ArrivingBus temp : tempArrivingBuses) {
                        if (sortStationNames.contains(temp.getStationName())) {
                            arrivingBuses.add(temp);
                        }
                    }
                    if (arrivingBuses.size() > 0) {
                        // The entry used is the last kept one in the reply's own order; the list
                        // is not re-sorted by station order.
                        ArrivingBus mostNearBus = arrivingBuses.get(arrivingBuses.size() - 1);
                        CaculateTimeWith2P(mostNearBus);
                        return;
                    }
                }
            }
        }
        lastWaitTime = 900 * 1000 + System.currentTimeMillis();
        mWaittingBusInfo.setForecastTime(lastWaitTime);
        dissmissProgressDialog();
        Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
        startActivityForResult(intent, 4);
    }

    /**
     * 两点间计算时间
     *
     * @param mostNearBus
     */
    private void CaculateTimeWith2P(ArrivingBus mostNearBus) {
        RouteSearch routeSearch = new RouteSearch(activity);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        List<BusPath> paths = result.getPaths();
                        long min = 0;
                        for (BusPath busPath : paths) {
                            long duration = busPath.getDuration();
                            // A zero min means nothing is set yet, so even a leading zero duration
                            // is replaced by the next one: 0 then 300 gives 300.
                            if (min == 0) {
                                min = duration;
                            } else {
                                if (duration != 0 && min > duration) {
                                    min = duration;
                                }
                            }
                        }
                        if (min != 0) {
                            lastWaitTime = min * 1000 + System.currentTimeMillis();
                        } else {
                            lastWaitTime = 900 * 1000 + System.currentTimeMillis();
                        }
                        mWaittingBusInfo.setForecastTime(lastWaitTime);
                        dissmissProgressDialog();
                        Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
                        startActivityForResult(intent, 4);
                    } else {
                        // With no paths, the wait screen opens without a new forecast set on this
                        // request.
                        dissmissProgressDialog();
                        Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
                        startActivityForResult(intent, 4);
                    }
                } else if (rCode == 27) {
                    waittingBusError(0);
                }
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }
        });

        // The destination is the station coordinates stored by waitingBus; the start is the
        // arriving bus.
        LatLonPoint des = new LatLonPoint(mWaittingBusInfo.getLatitude(), mWaittingBusInfo.getLongitude());
        LatLonPoint start = new LatLonPoint(mostNearBus.getLatitude(), mostNearBus.getLongitude());

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                start, des);// 第一个参数表示出发点，第二个参数表示终点
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, currentCity,
                0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
        routeSearch.calculateBusRouteAsyn(query);
    }

    /**
     * 取线路上当前站点之前的公交站名
     *
     * @param busLineItem
     * @return
     */
    private List<String> getSortStationNames(BusLineItem busLineItem) {
        List<String> names = null;
        if (busLineItem != null) {
            List<BusStationItem> busStationItems = busLineItem.getBusStations();
            if (busStationItems != null && busStationItems.size() > 0) {
                names = new ArrayList<>();
                int positon = 0;
                int size = busStationItems.size();
                for (int i = 0; i < size; i++) {
                    String nameTemp = mWaittingBusInfo.getStationName();
                    String busStationName = busStationItems.get(i).getBusStationName();
                    // The loop stops at the first match, so a name that appears twice on the line
                    // uses its first position.
                    if (nameTemp.equals(busStationName)) {
                        positon = i;
                        break;
                    }
                }
                List<BusStationItem> busStationItemsTemp = busStationItems.subList(0, positon);
                for (BusStationItem busStationItem : busStationItemsTemp) {
                    names.add(busStationItem.getBusStationName());
                }
            }
        }
        return names;
    }

    /**
     * 查找公交站点   返回异步搜索结果
     *
     * @param stationName
     */
    private void searchBusStation(String stationName) {
        BusStationQuery busStationQuery = new BusStationQuery(stationName, currentCityCode);
        BusStationSearch busStationSearch = new BusStationSearch(activity, busStationQuery);
        busStationSearch.setOnBusStationSearchListener(mOnBusStationSearchListener);
        busStationSearch.searchBusStationAsyn();

    }

    /**
     * 完成检查，首次返回时去掉ProgressDialog，每次都更新data
     */
    private void checkDone() {
        Logger.d(TAG, "checkDone  loadCount = " + loadCount + ",count = " + count);
        if (loadCount == 1) {
            //count为所有结果公交总数，loadCount为所有异步搜索次数
            dissmissProgressDialog();
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 2;
        mHandler.sendMessage(msg);
    }

    /**
     * 按照名字搜索公交
     *
     * @param poiItems
     */
    private void searchBusByName(List<PoiItem> poiItems) {
        List<List<NearByBusLineItem>> childrens = getMyBusLineItems(poiItems);
        mSearchBusLineItems = new ArrayList<>();
        // Replacing mSearchBusLineItems here drops any earlier lists; count has already been
        // raised by getMyBusLineItems.
        for (List<NearByBusLineItem> items : childrens) {
            List<NearByBusLineItem> newItems = new ArrayList<>();
            for (final NearByBusLineItem nearByBusLineItem : items) {
                final String busName = nearByBusLineItem.getBusName();
                //根据名字搜索公交
                BusLineQuery query = new BusLineQuery(busName,
                        BusLineQuery.SearchType.BY_LINE_NAME, currentCityCode);
                // Two results per name at most; each returned line gets its own by-id search and
                // its own NearByBusLineItem.
                query.setPageSize(2);
                query.setPageNumber(PAGE_START);//从0开始计数
                //搜索对象
                BusLineSearch search = new BusLineSearch(activity, query);
                BusLineSearch.OnBusLineSearchListener onBusLineSearchListener = new BusLineSearch.OnBusLineSearchListener() {

                    @Override
                    public void onBusLineSearched(BusLineResult result, int rcode) {
                        if (rcode == 0) {
                            if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {
                                if (result != null && result.getQuery() != null) {
                                    if (result.getPageCount() > 0) {
                                        if (result.getBusLines() != null && result.getBusLines().size() > 0) {
                                            List<BusLineItem> busLines = result.getBusLines();
                                            for (BusLineItem busLineItem : busLines) {
                                                NearByBusLineItem item = new NearByBusLineItem();
                                                item.setStationName(nearByBusLineItem.getStationName());
                                                item.setDistance(nearByBusLineItem.getDistance());
                                                item.setBusName(busName);
                                                item.setBusLineId(busLineItem.getBusLineId());

                                                // The by-id search is needed because the line's
                                                // stations are used below to check that it serves
                                                // this stop.
                                                BusLineQuery query = new BusLineQuery(item.getBusLineId(),
                                                        BusLineQuery.SearchType.BY_LINE_ID, currentCityCode);
                                                query.setPageSize(PAGE_NUM);
                                                query.setPageNumber(PAGE_START);
                                                BusLineSearch search = new BusLineSearch(activity, query);
                                                search.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
                                                    @Override
                                                    public void onBusLineSearched(BusLineResult result, int rcode) {
                                                        if (rcode == 0) {
                                                            if (result != null && result.getQuery() != null) {
                                                                if (result.getPageCount() > 0) {
                                                                    if (result.getBusLines() != null && result.getBusLines().size() > 0) {
                                                                        BusLineItem busLineItem = result.getBusLines().get(0);
                                                                        List<BusStationItem> busStations = busLineItem.getBusStations();
                                                                        // Set when any station on the line has exactly the
                                                                        // stop name taken from the POI title.
                                                                        boolean flag = false;
                                                                        for (BusStationItem busStationItem : busStations) {
                                                                            String busStationName = busStationItem.getBusStationName();
                                                                            String stationName = item.getStationName();
                                                                            if (busStationName.equals(stationName)) {
                                                                                flag = true;
                                                                            }
                                                                        }
                                                                        if (flag) {
                                                                            // The full BusLineItem is kept on the child for the
                                                                            // detail screen and for the wait chain.
                                                                            item.setItem(busLineItem);
                                                                            newItems.add(item);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            Logger.d(TAG, "search.searchBusLineAsyn()ByID   rcode 0");
                                                            // Counted only on code 0, whether or not the line
                                                            // was kept.
                                                            loadCount++;
                                                            checkDone();
                                                        } else if (rcode == 27) {
                                                            Logger.d(TAG, "search.searchBusLineAsyn()ByID   rcode :" + rcode);
                                                            // Many parallel searches can fail together; the
                                                            // errorDialogshowing flag limits them to one dialog
                                                            // until it is dismissed.
                                                            if (!errorDialogshowing) {
                                                                waittingBusError(0);
                                                            }
                                                        }
                                                    }
                                                });
                                                search.searchBusLineAsyn();
                                            }
                                        }
                                    } else {
                                        // A name that matched no line still counts as a returned
                                        // search, so the list can still be shown.
                                        loadCount++;
                                        checkDone();
                                    }
                                } else {
                                    Logger.d(TAG, "search.searchBusLineAsyn()ByName   result == null");
                                    if (!errorDialogshowing) {
                                        waittingBusError(0);
                                    }
                                }
                            }

                        } else if (rcode == 27) {
                            Logger.d(TAG, "search.searchBusLineAsyn()ByName   rcode :" + rcode);
                            if (!errorDialogshowing) {
                                waittingBusError(0);
                            }
                        }
                    }
                };
                search.setOnBusLineSearchListener(onBusLineSearchListener);
                search.searchBusLineAsyn();//异步搜索公交线
            }
            mSearchBusLineItems.add(newItems);
        }
        // With no bus name to look up, no search answers, so the list shows here.
        if (count == 0) {
            dissmissProgressDialog();
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * 获取附近所有公交
     *
     * @param groups
     */
    private List<List<NearByBusLineItem>> getMyBusLineItems(List<PoiItem> groups) {
        List<List<NearByBusLineItem>> childrens = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            for (PoiItem p : groups) {
                List<NearByBusLineItem> buses = getBuses(p);
                if (buses != null && buses.size() > 0) {
                    count += buses.size();
                    childrens.add(buses);
                    NearByBusGroup group = getGroup(p);
                    if (group != null) {
                        mGroups.add(group);
                    }
                }
            }
        }
        return childrens;
    }

    /**
     * Splits the POI snippet on ";" into bus names and keeps the parts for which
     * UIHelper.hasNumberByText is true. Each kept part becomes an item carrying the POI distance
     * and the station name. Example: snippet "12;34" gives two parts, checked one by one. An empty
     * snippet returns null, which getMyBusLineItems skips.
     */
    private List<NearByBusLineItem> getBuses(PoiItem p) {
        String snippet = p.getSnippet();
        if (TextUtils.isEmpty(snippet)) {
            return null;
        } else {
            List<NearByBusLineItem> buses = new ArrayList<>();
            String[] split = snippet.split(";");
            int length = split.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    boolean hasNumberByText = UIHelper.hasNumberByText(split[i]);
                    if (hasNumberByText) {
                        NearByBusLineItem item = new NearByBusLineItem();
                        item.setDistance(p.getDistance());
                        String title = p.getTitle();
                        // The station name is the title up to its first "(", so a title like
                        // "Park(x)" gives "Park"; a title without "(" is used whole.
                        int indexOf = title.indexOf("(");
                        if (indexOf != -1) {
                            CharSequence subSequence = title.subSequence(0, indexOf);
                            item.setStationName(subSequence.toString());
                        } else {
                            item.setStationName(title);
                        }
                        item.setBusName(split[i]);
                        buses.add(item);
                    }
                }
            } else {
                boolean hasNumberByText = UIHelper.hasNumberByText(snippet);
                if (hasNumberByText) {
                    NearByBusLineItem item = new NearByBusLineItem();
                    item.setDistance(p.getDistance());
                    String title = p.getTitle();
                    item.setStationName(title);
                    item.setBusName(snippet);
                    buses.add(item);
                }
            }
            return buses;
        }
    }


    /**
     * Builds a group header from the same POI: the snippet parts joined with three spaces after
     * each part, so "a;b" gives "a   b   ". The station name is cut at the first "(" as in
     * getBuses, and the distance is stored as a string. An empty snippet gives null.
     */
    private NearByBusGroup getGroup(PoiItem item) {
        String snippet = item.getSnippet();
        if (!TextUtils.isEmpty(snippet)) {
            NearByBusGroup group = new NearByBusGroup();
            String[] split = snippet.split(";");
            int length = split.length;
            StringBuilder sb = new StringBuilder();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    sb.append(split[i] + "   ");
                }
            } else {
                sb.append(snippet);
            }
            String title = item.getTitle();
            int indexOf = title.indexOf("(");
            if (indexOf != -1) {
                CharSequence subSequence = title.subSequence(0, indexOf);
                group.setStationName(subSequence.toString());
            } else {
                group.setStationName(title);
            }
            group.setBuses(sb.toString());
            group.setDistance(String.valueOf(item.getDistance()));
            return group;
        } else {
            return null;
        }

    }

    /**
     * mode
     * 0------网络异常  请检查网络
     * 1------服务器异常，请重试
     * 2------定位异常
     */
    private void waittingBusError(final int mode) {
        errorDialogshowing = true;
        dissmissProgressDialog();
        String errorMessage = "";
        String title = "获取公交信息失败";
        switch (mode) {
            case 0:
                errorMessage = "网络异常，请检查您的网络!";
                break;
            case 1:
                errorMessage = "服务器异常,请重试!";
                break;
            case 2:
                errorMessage = "定位异常!";
                break;
        }
        errorDialog = UIHelper.alertCommonMessageDialog(activity, title, errorMessage,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissErrorDialog();
                    }
                });
        errorDialog.show();

    }

    /**
     * 获取DatabaseHelper
     *
     * @return
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * 写入DB
     *
     * @param waittingBusInfo
     */
    private void add2DB(WaittingBusInfo waittingBusInfo) {
        if (waittingBusInfo != null) {
            try {
                Dao<WaittingBusInfo, Integer> waittingBusInfoDAO = getHelper().getWaittingBusInfoDAO();
                waittingBusInfoDAO.create(waittingBusInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Unlike add2DB, this passes a SQLException on to the caller.
     */
    private void add2HisDB(HistoryViewBusLineItem historyViewBusLineItem) throws SQLException {
        if (historyViewBusLineItem != null) {
            Dao<HistoryViewBusLineItem, Integer> historyBusLineDAO = getHelper().getHistoryBusLineDAO();
            historyBusLineDAO.create(historyViewBusLineItem);
        }

    }

    /**
     * Clears the flag first so later errors can show a dialog again even if this one was already
     * closed.
     */
    private void dismissErrorDialog() {
        errorDialogshowing = false;
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Called from onDestroy so the dialog is closed and its reference dropped.
     */
    private void destoryErrorDialog() {
        this.dismissErrorDialog();
        errorDialog = null;
    }

    /**
     * Pull-to-refresh starts a full relocation and a new search.
     */
    PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            reLocate();
        }
    };

    NearByBusAdapter.NearByBusAdapterCallBack mNearByBusAdapterCallBack = new NearByBusAdapter.NearByBusAdapterCallBack() {
        // Positions come from the adapter and index mSearchBusLineItems directly. A history row is
        // written with the application's current city name before BusLineDetailActivity opens with
        // the line id under "bus_line_id".
        @Override
        public void onItemClick(int groupPosition, int childPosition) {
            NearByBusLineItem nearByBusLineItem = mSearchBusLineItems.get(groupPosition).get(childPosition);
            try {
                HistoryViewBusLineItem historyViewBusLineItem = new HistoryViewBusLineItem(nearByBusLineItem.getItem(),
                        BusApplication.getInstance().getCurrentCity().getName());
                add2HisDB(historyViewBusLineItem);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            String busLineId = nearByBusLineItem.getItem().getBusLineId();
            Intent intent = new Intent(activity, BusLineDetailActivity.class);
            intent.putExtra("bus_line_id", busLineId);
            startActivity(intent);
        }

        @Override
        public void onItemBtnClick(int groupPosition, int childPosition) {
            showProgressDialog("正在获取公交信息...");
            //附近站点下的当前公交名
            NearByBusLineItem nearByBusLineItem = mSearchBusLineItems.get(groupPosition).get(childPosition);

            mWaittingBusInfo = new WaittingBusInfo();
            mWaittingBusInfo.setCity(currentCity);
            mWaittingBusInfo.setStationName(nearByBusLineItem.getStationName());
            mWaittingBusInfo.setBusName(nearByBusLineItem.getBusName());
            mWaittingBusInfo.setBusLineItem(nearByBusLineItem.getItem());

            //查找公交站点(请求详情在searchBusStation之异步回调)
            searchBusStation(mWaittingBusInfo.getStationName());
        }
    };

    /**
     * Handles every POI result for the current radius. Found stops go on to the name search, an
     * empty result widens the radius while it is below MAXSEARCHDIS, and a null result or non-zero
     * code shows error mode 0.
     */
    PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {

        @Override//返回poi搜索结果
        public void onPoiSearched(PoiResult result, int rcode) {
            if (rcode == 0) {
                if (result != null && result.getQuery() != null) {
                    poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // After any widened search only the first POI is kept, so at most one stop
                        // is shown beyond the first radius.
                        if (mSearchDistance != FIRSTSEARCHDIS) {
                            List<PoiItem> tempPois = new ArrayList<PoiItem>();
                            boolean add = tempPois.add(poiItems.get(0));
                            if (add) {
                                poiItems = tempPois;
                            }
                        }

                        // 按站点下的公交名搜索线路
                        searchBusByName(poiItems);
                        Logger.d(TAG, "searchBusByName(poiItems);");
                    } else if (mSearchDistance < MAXSEARCHDIS) {
                        // No station within the radius: widen by 300 meters and search again; this
                        // repeats until something is found or MAXSEARCHDIS is searched.
                        mSearchDistance += 300;
                        searchNearByBus(mSearchDistance);
                    } else {
                        // No station within MAXSEARCHDIS: the list shows without stations.
                        searchBusByName(poiItems);
                    }
                } else {
                    waittingBusError(0);
                }
            } else {
                // Code 27 and any other non-zero code are shown as a network error.
                waittingBusError(0);
            }
        }

        @Override
        public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

        }
    };

    /**
     * Code 0 passes the result to waitingBus; code 27 shows error mode 0.
     */
    BusStationSearch.OnBusStationSearchListener mOnBusStationSearchListener = new BusStationSearch.OnBusStationSearchListener() {

        @Override
        public void onBusStationSearched(BusStationResult result, int rcode) {
            if (rcode == 0) {
                waitingBus(result);
            } else if (rcode == 27) {
                waittingBusError(0);
            }
        }
    };
    /**
     * True from waittingBusError until the dialog is dismissed; the search callbacks check it so
     * they do not show more than one error dialog at a time.
     */
    private boolean errorDialogshowing = false;
    /**
     * Runs on the main thread. Message 1 comes from each timer tick: mWaitTime goes up by one, and
     * at 300, 600, ... (every five minutes of ticks) a new estimate is allowed again. Message 2
     * hands both lists to the adapter and ends a pending pull-to-refresh.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mWaitTime++;
                    if (mWaitTime % 300 == 0) {
                        flagAddTime = true;
                    }
                    break;
                case 2:
                    mNearByBusAdapter.appendToList(mGroups, mSearchBusLineItems);
                    if (isReFresh) {
                        listview.onRefreshComplete();
                        isReFresh = false;
                    }
                    break;
                default:
                    break;
            }

        }
    };

}
