/*
 * Lists the bus stops near the device's current position and the bus lines that stop at each,
 * grouped by stop, and lets the user join a server-side queue for a chosen line. A round starts
 * with a LocationManager fix delivered to update, then runs a POI search around that point,
 * widening the radius until stops appear. MyAsyncTask then splits each stop's snippet into line
 * names and runs one line-name search per name on its own looper thread. Answers are counted in
 * loadCount against count, and checkDone fills the adapter. The item button runs a separate chain:
 * line search by id, then station search by name, then the server queue request, and finally a
 * database insert and the waiting screen.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.LocationManager;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.NearByBusAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.ArrivingBus;
import com.galtatix.yidaobus.model.NearByBusGroup;
import com.galtatix.yidaobus.model.NearByBusLineItem;
import com.galtatix.yidaobus.model.WaittingBusInfo;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.UIHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an Observer with LocationManager so that each location fix, or a null on failure,
 * arrives through update.
 */
public class NearBusActivity extends BaseActivity implements Observer {
    private Activity activity;
    private PullToRefreshExpandableListView listview;
    private NearByBusAdapter mNearByBusAdapter;
    // 附近站点下附近车辆数据集合
    private List<List<NearByBusLineItem>> mSearchBusLineItems;
    /**
     * Set by a pull-to-refresh round so that checkDone knows to end the refresh animation; it is
     * reset there once the list is filled.
     */
    private boolean isReFresh = false;
    /**
     * Created fresh on each item-button click and filled step by step by the line-id search, the
     * station search and the server reply before it is saved.
     */
    private WaittingBusInfo mWaittingBusInfo;
    private Dialog errorDialog;
    /**
     * count is the number of line-name searches queued in the current round and loadCount is the
     * number that have answered; checkDone fires the list update when they are equal.
     */
    private int count = 0, loadCount = 0;
    /**
     * Search radii in metres: the first POI search uses 500 and later searches grow from there up
     * to MAXSEARCHDIS.
     */
    private static final int FIRSTSEARCHDIS = 500;
    private static final int MAXSEARCHDIS = 5000;
    private int mSearchDistance = FIRSTSEARCHDIS;
    /**
     * Passed as the category argument of the POI query, with an empty keyword, so that stop-type
     * POIs are matched.
     */
    private static final String SEARCHKEY = "公交|公交站|公交车站";
    /**
     * Page size and first page index shared by the POI search and the line-by-id search.
     */
    private static final int PAGE_NUM = 10;
    private static final int PAGE_START = 0;
    private String currentCity = "";
    private String currentCityCode = "";
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    /**
     * Stops from the latest successful POI search; MyAsyncTask reads this field rather than a
     * parameter.
     */
    private List<PoiItem> poiItems;
    private DatabaseHelper databaseHelper = null;
    private LatLonPoint lp;// 当前经纬度
    /**
     * The task of the current round; its looper field is what onDestroy, checkDone and the rCode
     * 27 branch quit.
     */
    private MyAsyncTask task;

    public static Intent newIntent() {
        return new Intent(BusApplication.getInstance(), NearBusActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_near_bus, BaseTitleBarActivity.TitleType.Normal);
        activity = this;
        mSearchBusLineItems = new ArrayList<List<NearByBusLineItem>>();
        // initUI must find listview before bindEvent attaches the refresh listener and init builds
        // the adapter on its inner view, and init starts location last so that results have an
        // adapter to land in.
        initUI();
        bindEvent();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁定位
        LocationManager.getInstance().quitLocate(this);
        if (poiSearch != null) {
            // Drops the listener set in searchNearByBus from the last PoiSearch instance.
            poiSearch.setOnPoiSearchListener(null);
        }

        // cancel(true) interrupts the task thread, but Looper.loop does not stop on interrupt, so
        // the task's looper is quit as well.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
            if (task.looper != null) {
                task.looper.quit();
            }
        }
        destoryErrorDialog();
    }

    private void initUI() {
        listview = (PullToRefreshExpandableListView) findViewById(R.id.expandablelistview);
        // Labels for the pull, release and refreshing states of the pull-to-refresh header.
        listview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listview.getLoadingLayoutProxy().setReleaseLabel("松开刷新");
        listview.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
    }

    private void bindEvent() {
        listview.setOnRefreshListener(mOnRefreshListener);
    }

    private void init(Bundle savedInstanceState) {
        setTitleTxt("附近站点");
        showProgressDialog("客官请稍候...");
        // The inner ExpandableListView, which is what the adapter and group settings apply to; the
        // wrapper only adds the pull header.
        ExpandableListView refreshableView = listview.getRefreshableView();
        mNearByBusAdapter = new NearByBusAdapter(activity, refreshableView, mNearByBusAdapterCallBack);
        refreshableView.setGroupIndicator(null);// 设置group伸展按钮指示器为没有。
        refreshableView.setAdapter(mNearByBusAdapter);
        // 启动定位
        LocationManager.getInstance().locate(this);
    }

    PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            reLocate();
        }

    };

    /**
     * Resets every piece of round state before locating again. count is only ever increased with
     * +=, so without the reset it would keep the previous round's total and loadCount could never
     * match it. The radius also falls back to 500 m.
     */
    private void reLocate() {
        isReFresh = true;
        count = 0;
        loadCount = 0;
        mSearchDistance = FIRSTSEARCHDIS;
        mGroups.clear();
        mSearchBusLineItems.clear();
        LocationManager.getInstance().locate(this);
    }

    /**
     * 定位完成后，获取当前位置，然后附近搜索
     */
    @Override
    public void update(Observable observable, Object data) {
        // data is an AMapLocation on success and null when location failed.
        if (data != null) {
            AMapLocation aLocation = (AMapLocation) data;
            lp = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
            currentCity = aLocation.getCity();
            // The city name feeds the POI query, while the city code is used by the line and
            // station searches.
            currentCityCode = aLocation.getCityCode();
            searchNearByBus(mSearchDistance);
        } else {
            // 定位失败
            dissmissProgressDialog();
            waittingBusError(0);
        }
        // 结束定位
        LocationManager.getInstance().quitLocate(this);
    }

    /**
     * 进行附近搜索 范围默认是500m
     */
    private void searchNearByBus(int distance) {
        // Empty keyword with SEARCHKEY as category, limited to the located city; only the first
        // page of up to PAGE_NUM stops is asked for.
        query = new PoiSearch.Query("", SEARCHKEY, currentCity);
        query.setPageSize(PAGE_NUM);// 设置每页最多返回多少条poiitem
        query.setPageNum(PAGE_START);// 设置查第一页开始
        poiSearch = new PoiSearch(activity, query);
        poiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        poiSearch.setBound(new PoiSearch.SearchBound(lp, distance, true));// 设置搜索的中心点以及半径
        // The reply arrives asynchronously in mOnPoiSearchListener.
        poiSearch.searchPOIAsyn();
    }

    /**
     * 排队
     */
    private void waitingBus(BusStationResult result) {
        // The first station returned by the name search is taken as the user's stop; its id and
        // coordinates go into the queue request together with the line id.
        List<BusStationItem> busStations = result.getBusStations();
        if (busStations != null && busStations.size() > 0) {
            BusStationItem busStationItem = busStations.get(0);
            String busStationId = busStationItem.getBusStationId();// 获取站点id
            // getBusLineItem was set by mOnBusLineSearchListener just before the station search
            // began, so it is present here.
            String busLineId = mWaittingBusInfo.getBusLineItem().getBusLineId();// 获取公交线路id
            LatLonPoint latLonPoint = busStationItem.getLatLonPoint();// 获取经纬度
            double latitude = latLonPoint.getLatitude();
            double longitude = latLonPoint.getLongitude();
            mWaittingBusInfo.setStationId(busStationId);
            mWaittingBusInfo.setBusId(busLineId);
            mWaittingBusInfo.setLongitude(longitude);
            mWaittingBusInfo.setLatitude(latitude);
            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            int ret_code = responseJson.getInt("ret_code");
                            // Only ret_code 200 counts as success; any other code, or a reply that
                            // does not parse, shows the server error.
                            if (200 == ret_code) {
                                JSONObject result = responseJson.getJSONObject("result");
                                int queueNumber = result.getInt("queue_number");
                                int waitingBusId = result.getInt("waiting_bus_id");
                                mWaittingBusInfo.setQueueNumber(queueNumber);
                                mWaittingBusInfo.setWaitingBusId(waitingBusId);
                                // Records when the queue was joined; this is stored with the
                                // record in add2DB.
                                mWaittingBusInfo.setTime(System.currentTimeMillis());
                                // A failure while reading the arriving-bus list is swallowed, so
                                // the queue is still saved and the waiting screen still opens.
                                try {
                                    CaculateTimeWaitTime(result);
                                } catch (JSONException e) {
                                }
                                add2DB(mWaittingBusInfo);
                                dissmissProgressDialog();
                                Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
                                startActivity(intent);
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
            // A transport-level failure reported by Volley is shown as the network message, mode
            // 0.
            Response.ErrorListener error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    waittingBusError(0);
                }
            };
            // Sends the filled mWaittingBusInfo; exactly one of the two listeners above handles
            // the outcome.
            BusApiHelper.waitingBus(mWaittingBusInfo, success, error);
        } else {
            // The station search found no station, so no request is sent.
            waittingBusError(0);
        }
    }

    /**
     * Reads the reply's location array into ArrivingBus objects and keeps only the buses whose
     * stop name lies before the user's stop on the line. For example, on a line with stops A, B,
     * C, D where the user waits at C, a bus at B is kept and a bus at D is dropped. The kept list
     * is only printed. A missing key throws JSONException, which is absorbed by the caller's inner
     * try.
     */
    private void CaculateTimeWaitTime(JSONObject responseJson) throws JSONException {
        JSONArray locationArr = responseJson.getJSONArray("location");
        if (locationArr != null) {
            int length = locationArr.length();
            if (length > 0) {
                List<ArrivingBus> tempArrivingBuses = new ArrayList<ArrivingBus>();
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
                // 获取站点名称顺序
                List<String> sortStationNames = getSortStationNames(mWaittingBusInfo.getBusLineItem());
                if (sortStationNames != null && sortStationNames.size() > 0) {
                    List<ArrivingBus> arrivingBuses = new ArrayList<ArrivingBus>();
                    for (ArrivingBus temp : tempArrivingBuses) {
                        if (sortStationNames.contains(temp.getStationName())) {
                            arrivingBuses.add(temp);
                        }
                    }
                    System.out.println(arrivingBuses);
                }
            }
        }
    }

    /**
     * 获取公交线路上当前站点之前的所有站点名称 按照顺序
     * 
     * @param busLineItem
     */
    private List<String> getSortStationNames(BusLineItem busLineItem) {
        // Returns null when the line or its station list is missing. Otherwise it returns the
        // names of the stations before the user's station, in line order, with the user's own
        // station excluded because subList's end index is exclusive. If the name is not found,
        // positon stays 0 and the list is empty.
        List<String> names = null;
        if (busLineItem != null) {
            List<BusStationItem> busStations = busLineItem.getBusStations();
            if (busStations != null && busStations.size() > 0) {
                names = new ArrayList<String>();
                int positon = 0;
                int size = busStations.size();
                for (int i = 0; i < size; i++) {
                    if (mWaittingBusInfo.getStationName().equals(busStations.get(i).getBusStationName())) {
                        positon = i;
                        break;
                    }
                }
                // With stations A, B, C, D and the user at C, positon is 2 and subList(0, 2)
                // yields A and B.
                List<BusStationItem> subList = busStations.subList(0, positon);
                for (BusStationItem busStationItem : subList) {
                    names.add(busStationItem.getBusStationName());
                }
                return names;
            }
        }
        return names;
    }

    /**
     * 按名称搜索公交站点
     * 
     * @param stationName
     */
    private void searchBusStation(String stationName) {
        // Looks up the station by name within the current city code; the answer goes to
        // mOnBusStationSearchListener, which passes it on to waitingBus.
        BusStationSearch busStationSearch = new BusStationSearch(activity, new BusStationQuery(stationName, currentCityCode));
        busStationSearch.setOnBusStationSearchListener(mOnBusStationSearchListener);
        busStationSearch.searchBusStationAsyn();
    }

    /**
     * 搜索公交线路详情
     * 
     * @param busId
     */
    private void searchBusLineById(String busId) {
        // Looks up the full line by id; mOnBusLineSearchListener stores the first match and then
        // starts the station search.
        BusLineQuery query = new BusLineQuery(busId, BusLineQuery.SearchType.BY_LINE_ID, currentCityCode);
        query.setPageSize(PAGE_NUM);
        query.setPageNumber(PAGE_START);
        BusLineSearch busLineSearch = new BusLineSearch(activity, query);
        busLineSearch.setOnBusLineSearchListener(mOnBusLineSearchListener);
        busLineSearch.searchBusLineAsyn();
    }

    /**
     * 判断附近车辆是否都查询完毕
     */
    private void checkDone() {
        // The list is filled only once every queued line search has reported; count is set by
        // getMyBusLineItems before any search starts, so equality means all have answered. The
        // task's looper then quits, which ends the task and its thread. The adapter and
        // refresh view are touched through runOnUiThread because the callbacks arrive on the
        // task's looper thread.
        if (loadCount == count) {
            task.looper.quit();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dissmissProgressDialog();
                    mNearByBusAdapter.appendToList(mGroups, mSearchBusLineItems);
                    if (isReFresh) {
                        listview.onRefreshComplete();
                        isReFresh = false;
                    }
                }
            });
        }
    }

    /**
     * Runs one round of line-name lookups on a thread whose looper receives the search callbacks
     * and keeps the thread alive until the round ends.
     */
    class MyAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stored so that other threads can quit this thread's loop.
         */
        private Looper looper;

        @Override
        protected Void doInBackground(Void... params) {
            // Looper.prepare runs first so the background thread has a Looper for the search
            // callbacks to post to; Looper.loop at the end blocks doInBackground and keeps that
            // thread alive to receive them, so nothing after loop runs until checkDone, a code 27
            // or onDestroy quits the looper.
            Looper.prepare();
            looper = Looper.myLooper();
            // getMyBusLineItems also fills mGroups and sets count, and it runs before any search
            // starts, so count is final before the first answer can arrive.
            List<List<NearByBusLineItem>> childrens = getMyBusLineItems(poiItems);
            // Each stop's newItems list is added right away but is filled later by the callbacks,
            // so the rows appear under that stop once checkDone hands the lists to the adapter.
            mSearchBusLineItems = new ArrayList<List<NearByBusLineItem>>();
            for (List<NearByBusLineItem> items : childrens) {
                List<NearByBusLineItem> newItems = new ArrayList<NearByBusLineItem>();
                for (final NearByBusLineItem nearByBusLineItem : items) {
                    final String busName = nearByBusLineItem.getBusName();
                    BusLineQuery query = new BusLineQuery(busName, BusLineQuery.SearchType.BY_LINE_NAME, currentCityCode);
                    // Up to two lines are asked for per name, and each line returned becomes its
                    // own row with the same bus name; a name matching two lines gives two rows.
                    query.setPageSize(2);
                    query.setPageNumber(PAGE_START);
                    BusLineSearch busLineSearch = new BusLineSearch(activity, query);
                    busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
                        @Override
                        public void onBusLineSearched(BusLineResult result, int rCode) {
                            // Besides 27, a non-zero code still counts as an answer toward
                            // loadCount but adds no row.
                            if (rCode == 0) {
                                BusLineQuery query = result.getQuery();
                                BusLineQuery.SearchType category = query.getCategory();
                                if (category == BusLineQuery.SearchType.BY_LINE_NAME) {
                                    if (result != null && result.getQuery() != null) {
                                        if (result.getPageCount() > 0 && result.getBusLines() != null
                                                && result.getBusLines().size() > 0) {
                                            List<BusLineItem> busLineItems = result.getBusLines();
                                            for (BusLineItem busLineItem : busLineItems) {
                                                NearByBusLineItem item = new NearByBusLineItem();
                                                // Stop name and distance are copied from the
                                                // snippet-derived item, and the matched BusLineItem
                                                // is attached so that the row click and the button
                                                // can read its line id.
                                                item.setStationName(nearByBusLineItem.getStationName());
                                                item.setDistance(nearByBusLineItem.getDistance());
                                                item.setBusName(busName);
                                                item.setItem(busLineItem);
                                                newItems.add(item);
                                            }
                                        }
                                    }
                                } else if (category == BusLineQuery.SearchType.BY_LINE_ID) {
                                }

                            } else if (rCode == 27) {
                                // On rCode 27 the task is cancelled, its looper quit and the error
                                // dialog shown on the UI thread without counting this search, so
                                // loadCount can no longer reach count and the list is not filled
                                // for this round.
                                task.cancel(true);
                                task.looper.quit();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waittingBusError(0);
                                    }
                                });
                                return;
                            }
                            // Counts this answer whether or not it produced rows, so that one
                            // empty result cannot stall the round.
                            loadCount++;
                            checkDone();
                        }
                    });
                    busLineSearch.searchBusLineAsyn();
                }
                mSearchBusLineItems.add(newItems);
            }
            // With no bus name to look up, no search answers, so the round ends here.
            if (count == 0) {
                checkDone();
            }
            Looper.loop();
            return null;
        }

    }

    PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            if (rCode == 0) {
                if (result != null && result.getQuery() != null) {// 搜索poi成功
                    // result.getQuery() being non-null is taken as the success marker before the
                    // stop list is read.
                    poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // 扩大范围后搜到的结果只取最近的一个站点
                        if (mSearchDistance != FIRSTSEARCHDIS) {
                            List<PoiItem> tempPois = new ArrayList<PoiItem>();
                            // ArrayList.add returns true here, so poiItems becomes the
                            // single-element list.
                            boolean add = tempPois.add(poiItems.get(0));
                            if (add) {
                                poiItems = tempPois;
                            }
                        }

                        // Starts the line-name round with the stops kept above.
                        searchBusByName(poiItems);
                    } else if (mSearchDistance < MAXSEARCHDIS) {
                        // An empty result widens the radius by 300 m and searches again, so the
                        // radius grows 500, 800, 1100 and so on up to MAXSEARCHDIS.
                        mSearchDistance += 300;
                        searchNearByBus(mSearchDistance);
                    } else {
                        // No stop within MAXSEARCHDIS: the round ends with no stops.
                        searchBusByName(poiItems);
                    }
                } else {
                    waittingBusError(0);
                }
            } else {
                // 网络异常
                waittingBusError(0);
            }
        }

        @Override
        public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
        }

    };

    /**
     * The task reads the poiItems field that onPoiSearched has just set; the argument itself is
     * not read.
     */
    private void searchBusByName(List<PoiItem> poiItems) {
        // Each task runs on a thread of its own, since its looper quits when the round ends and a
        // thread cannot prepare a second looper.
        task = new MyAsyncTask();
        task.executeOnExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                new Thread(command).start();
            }
        });
    }

    /**
     * 附近所有站点查询到的结果
     */
    private List<NearByBusGroup> mGroups = new ArrayList<NearByBusGroup>();

    /**
     * 组装附近各站点下的公交线路数据
     */
    private List<List<NearByBusLineItem>> getMyBusLineItems(List<PoiItem> groups) {
        // Stops whose snippet gives no bus names are skipped entirely. For example, stop A with 3
        // names and stop B with 2 give count 5 and two groups. Null or empty input returns an
        // empty list.
        List<List<NearByBusLineItem>> childrens = new ArrayList<List<NearByBusLineItem>>();
        if (groups != null && groups.size() > 0) {
            for (PoiItem p : groups) {
                List<NearByBusLineItem> buses = getBuses(p);
                if (buses != null && buses.size() > 0) {
                    this.count += buses.size();
                    childrens.add(buses);
                    NearByBusGroup group = getGroup(p);
                    if (group != null) {
                        mGroups.add(group);
                    }
                }
            }
            return childrens;
        } else {
            return childrens;
        }
    }

    /**
     * 获取某个poi定位点的相关信息
     * 
     * @param p
     */
    private List<NearByBusLineItem> getBuses(PoiItem p) {
        // The snippet is read as a semicolon-separated list of line names. Each part that
        // UIHelper.hasNumberByText accepts becomes one row, carrying the stop's distance and its
        // title cut at the first "(". For example, "Main St(north)" becomes "Main St". Returns
        // null for an empty snippet.
        String bus = p.getSnippet();
        List<NearByBusLineItem> buses = null;
        if (TextUtils.isEmpty(bus)) {
            return buses;
        } else {
            buses = new ArrayList<NearByBusLineItem>();
            String[] splits = bus.split(";");
            int len = splits.length;

            // split on a non-empty string gives an empty array only when the string is made of
            // semicolons alone, such as ";;"; only then does the else branch run.
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    if (UIHelper.hasNumberByText(splits[i])) {
                        NearByBusLineItem item = new NearByBusLineItem();
                        item.setDistance(p.getDistance());
                        String title = p.getTitle();
                        int indexOf = title.indexOf("(");
                        if (indexOf != -1) {
                            CharSequence subSequence = title.subSequence(0, indexOf);
                            item.setStationName(subSequence.toString());
                        } else {
                            item.setStationName(title);
                        }
                        item.setBusName(splits[i]);
                        buses.add(item);
                    }
                }
            } else {
                if (UIHelper.hasNumberByText(bus)) {
                    NearByBusLineItem item = new NearByBusLineItem();
                    item.setDistance(p.getDistance());
                    // This branch uses the full title, without cutting at "(".
                    item.setStationName(p.getTitle());
                    item.setBusName(bus);
                    buses.add(item);
                }
            }

            return buses;
        }
    }

    /**
     * 某个站点下所有公交车辆的信息封装成一个分组 数据
     * 
     * @param item
     */
    private NearByBusGroup getGroup(PoiItem item) {
        // Builds the group header for one stop: the stop name cut at "(" as in getBuses, every
        // snippet part followed by three spaces, and the distance as text. For example, "1;23"
        // becomes "1   23   ". Returns null only for an empty snippet.
        NearByBusGroup group = null;
        String bus = item.getSnippet();
        if (!TextUtils.isEmpty(bus)) {
            group = new NearByBusGroup();
        } else {
            return group;
        }

        String[] splits = bus.split(";");
        int len = splits.length;
        StringBuilder sb = new StringBuilder();
        // As in getBuses, the array is empty only for a snippet of semicolons alone, and in that
        // case the raw snippet is shown.
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                sb.append(splits[i]).append("   ");
            }
        } else {
            sb.append(bus);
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
    }

    /**
     * 公交站点搜索监听器
     */
    BusStationSearch.OnBusStationSearchListener mOnBusStationSearchListener = new BusStationSearch.OnBusStationSearchListener() {
        @Override
        public void onBusStationSearched(BusStationResult result, int rCode) {
            // Only code 0 continues to the queue request and code 27 shows the network message;
            // any other code leads to no further call.
            if (rCode == 0) {
                waitingBus(result);
            } else if (rCode == 27) {
                waittingBusError(0);
            }
        }

    };

    /**
     * 公交车辆线路id查询监听器
     */
    BusLineSearch.OnBusLineSearchListener mOnBusLineSearchListener = new BusLineSearch.OnBusLineSearchListener() {
        @Override
        public void onBusLineSearched(BusLineResult result, int rCode) {
            // The first matching line is stored on mWaittingBusInfo, because waitingBus and
            // getSortStationNames read it later. An empty line list leads to no further call.
            if (rCode == 0) {
                if (result != null && result.getQuery() != null) {
                    if (result.getPageCount() > 0 && result.getBusLines() != null && result.getBusLines().size() > 0) {
                        List<BusLineItem> busLineItems = result.getBusLines();
                        mWaittingBusInfo.setBusLineItem(busLineItems.get(0));
                        searchBusStation(mWaittingBusInfo.getStationName());
                    }
                } else {
                    waittingBusError(0);
                }
            } else if (rCode == 27) {
                waittingBusError(0);
            }
        }
    };

    /**
     * 附近线路条目的点击回调
     */
    NearByBusAdapter.NearByBusAdapterCallBack mNearByBusAdapterCallBack = new NearByBusAdapter.NearByBusAdapterCallBack() {

        /**
         * item条目点击
         */
        @Override
        public void onItemClick(int groupPosition, int childPosition) {
            // The positions index mSearchBusLineItems, whose groups line up with mGroups shown by
            // the adapter; getItem is the BusLineItem attached in the task's callback.
            NearByBusLineItem nearByBusLineItem = mSearchBusLineItems.get(groupPosition).get(childPosition);
            String busLineId = nearByBusLineItem.getItem().getBusLineId();
            Intent intent = new Intent(activity, BusLineDetailActivity.class);
            intent.putExtra("bus_line_id", busLineId);
            startActivity(intent);
        }

        /**
         * 操作按钮点击
         */
        @Override
        public void onItemBtnClick(int groupPosition, int childPosition) {
            // Starts the queue chain: line by id, then station by name, then the server request in
            // waitingBus.
            showProgressDialog("正在获取公交信息...");
            NearByBusLineItem nearByBusLineItem = mSearchBusLineItems.get(groupPosition).get(childPosition);
            mWaittingBusInfo = new WaittingBusInfo();
            mWaittingBusInfo.setStationName(nearByBusLineItem.getStationName());
            mWaittingBusInfo.setBusName(nearByBusLineItem.getBusName());
            searchBusLineById(nearByBusLineItem.getItem().getBusLineId());// 按线路id查询线路详情
        }
    };

    /**
     * 错误提示
     * 
     * @param mode
     * 
     */
    private void waittingBusError(int mode) {
        // Mode 0 shows the network message and mode 1 the server message; any other mode leaves
        // the message empty. Each call builds a new dialog and stores it in errorDialog.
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
        }
        errorDialog = UIHelper.alertCommonMessageDialog(activity, title, errorMessage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissErrorDialog();
            }
        });
        errorDialog.show();
    }

    /**
     * The helper is fetched from OpenHelperManager on first use and then reused.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * 添加到数据库
     * 
     * @param waittingBusInfo
     */
    private void add2DB(WaittingBusInfo waittingBusInfo) {
        // A null record is skipped, and an SQLException is printed rather than thrown, so the
        // caller still opens the waiting screen.
        if (waittingBusInfo != null) {
            try {
                Dao<WaittingBusInfo, Integer> waittingBusInfoDAO = getHelper().getWaittingBusInfoDAO();
                waittingBusInfoDAO.create(waittingBusInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Dismisses the dialog if it is showing and drops the reference, as onDestroy requires.
     */
    private void destoryErrorDialog() {
        dismissErrorDialog();
        errorDialog = null;
    }

}
