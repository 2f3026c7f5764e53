/*
 * Finds bus stops around the device and the bus lines that serve them, then registers a wait for a
 * chosen line and forecasts when a bus will arrive. A location fix arrives in update, which starts
 * a POI search around it; the POI listener turns the stops into expandable groups whose children
 * are loaded on the first group click through chained line searches counted by fillChild. A
 * child's button runs a station search, posts the wait to the server through BusApiHelper,
 * estimates the arrival time from the reported bus positions and a bus-route search, and opens
 * WaitingBusActivity2 with request code 4. The groups, child lists, counters, wait record, lock
 * ids and timer are fields shared by these callbacks.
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
 * Implements Observer so the location binder can hand the fix to update; locate(this) subscribes
 * and quiteLocate(this) unsubscribes.
 */
public class NearBusActivity4 extends LocateActivity implements Observer {

    /**
     * Passed as the POI type with an empty keyword, so the search matches on category alone; the
     * "|" separates alternative types.
     */
    private static final String SEARCHKEY = "公交|公交站|公交车站";
    /**
     * Starting search radius in metres, which reLocate restores. The POI listener also compares
     * mSearchDistance with it to tell a widened search.
     */
    private static final int FIRSTSEARCHDIS = 500;
    /**
     * Upper bound for the radius. The POI listener only grows the radius while it is below this
     * value.
     */
    private static final int MAXSEARCHDIS = 5000;
    private static final int PAGE_START = 0;
    /**
     * Page size for both the POI search and the search by line id, so at most ten stops are listed
     * per search.
     */
    private static final int PAGE_NUM = 10;
    private Activity mActivity;
    private PullToRefreshExpandableListView exListView;
    /**
     * One group per stop that has at least one bus name. It is replaced on each POI result and
     * cleared by reLocate.
     */
    private List<NearByBusGroup> mGroups;
    /**
     * Children shown for each group. Index i matches mGroups and mTempChildrens; a list stays
     * empty until its group is first clicked.
     */
    private List<List<NearByBusLineItem>> mChildrens;
    private NearByBusAdapter mNearByBusAdapter;
    private ExpandableListView mExpandableListView;
    private DatabaseHelper databaseHelper = null;
    /**
     * Built anew on each child button press and filled step by step by the station search, the
     * server reply and the forecast code.
     */
    private WaittingBusInfo mWaittingBusInfo;
    private String currentCity = "";//当前城市
    private String currentCityCode = "";//当前城市Code
    /**
     * Radius of the next POI search. It grows by 300 each time a search returns no stop.
     */
    private int mSearchDistance = FIRSTSEARCHDIS;//默认查找距离
    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    /**
     * Centre of the POI search bound, taken from the last location fix.
     */
    private LatLonPoint lp;
    private List<PoiItem> poiItems;

    /**
     * Runs only while a wait is locked. It posts a tick to mHandler every second to advance
     * mWaitTime.
     */
    private Timer timer = null;
    private TimerTask mTimerTask = null;
    /**
     * Seconds counted since the timer started. Each multiple of 300 re-enables the forecast
     * calculation.
     */
    private long mWaitTime = 0;
    /**
     * Absolute forecast time in epoch milliseconds. It is reused when flagAddTime is false, so
     * repeated presses within five minutes show the same arrival time.
     */
    private long lastWaitTime = 0;
    /**
     * When true, the next successful server reply recalculates the forecast. Every successful
     * reply sets it false again.
     */
    private boolean flagAddTime = true;
    /**
     * Line and stop the running timer belongs to. A request for any other pair restarts the timer
     * and forces a new forecast.
     */
    private String lockBusLineId;
    private String lockStationId;
    /**
     * Set by pull-to-refresh so that the POI listener ends the refresh animation when the new
     * result arrives.
     */
    private boolean isReFresh = false;
    /**
     * Number of bus names being looked up for the expanded group. getGroups also adds to it, but
     * searchBusByName overwrites it before any lookup starts.
     */
    private int count =0;
    /**
     * Number of lookups reported finished through fillChild.
     */
    private int loadCount =0;
    /**
     * Uses the application instance as the Context, so a caller can build the intent without
     * passing one.
     */
    public static Intent newIntent() {
        return new Intent(BusApplication.getInstance(), NearBusActivity4.class);
    }

    /**
     * Views are looked up before listeners are bound and the adapter is created. The location fix
     * is started separately through the locateStarted hook.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_near_bus, BaseTitleBarActivity.TitleType.Normal);
        mActivity = this;
        initUI();
        bindEvent();
        init(savedInstanceState);
    }

    /**
     * Stops location updates, detaches the POI listener so a late result is ignored, cancels the
     * wait timer so no more ticks are posted, and closes any open error dialog.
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
        hideError();
        errorDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4 is used for every WaitingBusActivity2 launch. RESULT_OK clears the timer
        // and the lock, so the next wait starts fresh and recomputes the forecast.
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
     * 初始化ui
     */
    private void initUI() {
        exListView = (PullToRefreshExpandableListView) findViewById(R.id.expandablelistview);
        // Labels shown by the pull-to-refresh header while pulling, after release and during the
        // refresh.
        exListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        exListView.getLoadingLayoutProxy().setReleaseLabel("松开刷新");
        exListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
        // The inner ExpandableListView is the one that gets the group listener and the adapter.
        mExpandableListView = exListView.getRefreshableView();
    }

    /**
     * 绑定事件
     */
    private void bindEvent() {
        // A pull on the list triggers reLocate.
        exListView.setOnRefreshListener(mOnRefreshListener);
        mExpandableListView.setOnGroupClickListener(mOnGroupClickListener);
    }

    /**
     * 初始化
     */
    private void init(Bundle savedInstanceState) {
        setTitleTxt("附近站点");
        // The dialog stays open until the POI listener has a result or showError closes it.
        showProgressDialog("客官请稍候...");
        // The adapter calls back through mNearByBusAdapterCallBack when a child or its button is
        // tapped.
        mNearByBusAdapter =
                new NearByBusAdapter(mActivity, mExpandableListView, mNearByBusAdapterCallBack);
        mExpandableListView.setGroupIndicator(null);//去掉默认的展开指示图标
        mExpandableListView.setAdapter(mNearByBusAdapter);
    }


    @Override
    protected void locateStarted() {
        // Subscribes this activity to the binder, so the fix arrives in update.
        bLocationBinder.locate(this);
    }

    /**
     * 定位的观察者 模式
     *
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {
        // One fix is enough, so it unsubscribes at once and each locate call leads to at most one
        // search.
        bLocationBinder.quiteLocate(this);
        if (data != null) {
            AMapLocation aLocation = (AMapLocation) data;
            lp = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
            // The city name scopes the POI and route searches. The city code scopes the line and
            // station searches.
            currentCity = aLocation.getCity();
            currentCityCode = aLocation.getCityCode();
            searchNearByBus(mSearchDistance);
        } else {//定位异常
            // No fix was delivered, so the dialog opens with the message for type 0.
            dissmissProgressDialog();
            showError(0);
        }
    }

    /**
     * Runs on pull-to-refresh: restores the starting radius and asks for a new fix, which leads to
     * a new POI search.
     */
    private void reLocate() {
        isReFresh = true;
        mSearchDistance = FIRSTSEARCHDIS;
        // Clears the old groups before locating again. mGroups is still null when no search has
        // succeeded yet.
        if (mGroups != null) {
            mGroups.clear();
        }
        bLocationBinder.locate(this);
    }

    /**
     * 根据站点名查询公交
     */
    private void searchBusByName(final List<NearByBusLineItem> items, final int groupPosition) {
        // Counters restart for this group, since only one group is loaded at a time.
        loadCount =0;
        count = items.size();
        // Shared by all callbacks of this call. They add kept items to it after it has been placed
        // in mChildrens.
        final List<NearByBusLineItem> newItems = new ArrayList<>();
        for (final NearByBusLineItem nearByBusLineItem : items) {
            final String busName = nearByBusLineItem.getBusName();
            final BusLineQuery query = new BusLineQuery(busName, BusLineQuery.SearchType.BY_LINE_NAME, currentCityCode);
            // At most two lines per name are taken into the id stage.
            query.setPageSize(2);
            query.setPageNumber(PAGE_START);
            final BusLineSearch search = new BusLineSearch(mActivity, query);
            final BusLineSearch.OnBusLineSearchListener onBusLineSearchListener =
                    new BusLineSearch.OnBusLineSearchListener() {
                        @Override
                        public void onBusLineSearched(BusLineResult result, int rCode) {
                            // Code 0 means success and 27 opens the network-error dialog. Any
                            // other code still counts as finished, so the counter can reach count.
                            if (rCode == 0) {
                                // Only results of a name search build items; a result of another
                                // category ends with no call.
                                if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {
                                    if (result != null && result.getQuery() != null) {
                                        if (result.getPageCount() > 0 && result.getBusLines() != null && result.getBusLines().size() > 0) {
                                            List<BusLineItem> busLines = result.getBusLines();
                                            for (BusLineItem busLineItem : busLines) {
                                                // A fresh item per line copies the stop name and
                                                // distance from the candidate and takes the found
                                                // line id.
                                                final NearByBusLineItem item = new NearByBusLineItem();
                                                item.setStationName(nearByBusLineItem.getStationName());
                                                item.setDistance(nearByBusLineItem.getDistance());
                                                item.setBusName(busName);
                                                item.setBusLineId(busLineItem.getBusLineId());
                                                BusLineQuery query =
                                                        new BusLineQuery(item.getBusLineId(), BusLineQuery.SearchType.BY_LINE_ID, currentCityCode);
                                                query.setPageSize(PAGE_NUM);
                                                query.setPageNumber(PAGE_START);
                                                BusLineSearch search = new BusLineSearch(mActivity, query);
                                                search.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
                                                    @Override
                                                    public void onBusLineSearched(BusLineResult result, int rCode) {
                                                        if (rCode == 0) {
                                                            if (result != null && result.getQuery() != null) {
                                                                if (result.getPageCount() > 0 && result.getBusLines() != null
                                                                        && result.getBusLines().size() > 0) {
                                                                    // Only the first returned line is checked.
                                                                    BusLineItem busLineItem = result.getBusLines().get(0);
                                                                    List<BusStationItem> busStations = busLineItem.getBusStations();
                                                                    boolean flag = false;
                                                                    for (BusStationItem busStationItem : busStations) {
                                                                        // The stop name must equal a station name exactly.
                                                                        // getBuses has already removed any part from "(" on.
                                                                        if (busStationItem.getBusStationName().equals(item.getStationName())) {
                                                                            flag = true;
                                                                        }
                                                                    }
                                                                    // Lines that do not pass this stop are dropped, so a
                                                                    // group can end with fewer children than names, or
                                                                    // none.
                                                                    if (flag) {
                                                                        item.setItem(busLineItem);
                                                                        newItems.add(item);
                                                                    }


                                                                }
                                                            }
                                                            // Counted whether or not the line was kept.
                                                            fillChild(groupPosition);
                                                        } else if (rCode == 27) {
                                                            // errorDialogshowing keeps parallel failures from
                                                            // opening stacked dialogs.
                                                            if (!errorDialogshowing) {
                                                                showError(0);
                                                            }
                                                        } else {
                                                            fillChild(groupPosition);
                                                        }
                                                    }
                                                });
                                                search.searchBusLineAsyn();
                                            }
                                        } else {
                                            // A name without lines still counts as looked up.
                                            fillChild(groupPosition);
                                        }
                                    } else {
                                        if (!errorDialogshowing) {
                                            showError(0);
                                        }
                                    }
                                }
                            } else if (rCode == 27) {
                                if (!errorDialogshowing) {
                                    showError(0);
                                }
                            } else {
                                fillChild(groupPosition);
                            }
                        }
                    };
            search.setOnBusLineSearchListener(onBusLineSearchListener);
            search.searchBusLineAsyn();
        }
        // The list is set before any callback runs. The callbacks fill this same object, and the
        // handler later hands mChildrens to the adapter.
        mChildrens.set(groupPosition, newItems);
    }

    /**
     * 往对应group填充 childrens
     */
    private void fillChild(int groupPosition) {
        // Counts finished line-id lookups, and names that found no line, for the group being
        // expanded. The list is handed to the
        // adapter only once loadCount reaches count. The progress dialog is dismissed on exactly
        // the call where the two are equal, and any later completions only refresh the list.
        loadCount++;
        // With the earlier example, the second call dismisses the dialog and the third only
        // refreshes the list again.
        if (loadCount>=count){
            if (loadCount== count){
                dissmissProgressDialog();
            }
            // Posts what 2 with the group index in arg1, so the adapter update and expansion run
            // in mHandler.
            Message msg = mHandler.obtainMessage();
            msg.what = 2;
            msg.arg1 = groupPosition;
            mHandler.sendMessage(msg);
        }
    }


    /**
     * 根据 距离查找附近站点
     */
    private void searchNearByBus(int distance) {
        // Empty keyword, the bus-stop types and the current city. The first page of PAGE_NUM
        // results is asked for.
        query = new PoiSearch.Query("", SEARCHKEY, currentCity);
        query.setPageSize(PAGE_NUM);
        query.setPageNum(PAGE_START);
        poiSearch = new PoiSearch(mActivity, query);
        poiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        // The bound is a circle of the given radius around the fix. The last argument asks for
        // results ordered by distance.
        poiSearch.setBound(new PoiSearch.SearchBound(lp, distance, true));
        poiSearch.searchPOIAsyn();
    }

    /**
     * Created during construction, so it is bound to the main thread's looper. Ticks posted from
     * the Timer thread are therefore handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mWaitTime++;
                    // Example: at ticks 300 and 600 the flag turns true again, so the forecast is
                    // recalculated at most once every 300 seconds for the same line and stop.
                    if (mWaitTime % 300 == 0) {
                        flagAddTime = true;
                    }
                    break;
                case 2:
                    // Hands over the whole group and child lists, then opens the group whose lines
                    // just loaded.
                    mNearByBusAdapter.appendToList(mGroups, mChildrens);
                    mExpandableListView.expandGroup(msg.arg1);
                    break;
            }
        }

    };
    /**
     * 下拉刷新监听
     */
    PullToRefreshBase.OnRefreshListener<ExpandableListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            reLocate();
        }
    };

    /***
     * ExpandableListView grop点击监听
     */
    ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // A group whose child list is still empty starts the line lookup and consumes the
            // click, so the list does not toggle. A loaded group returns false and toggles as
            // usual.
            boolean isExpanded = parent.isGroupExpanded(groupPosition);
            boolean processed = false;
            // The adapter expands a lone stop before its lines are loaded, so a group without
            // children loads them even when it shows as expanded.
            if (!isExpanded || mChildrens.get(groupPosition).size() == 0) {
                if (mChildrens.get(groupPosition).size() == 0) {
                    showProgressDialog();
                    // mTempChildrens holds the candidate items of each stop at the same index as
                    // mGroups.
                    searchBusByName(mTempChildrens.get(groupPosition),groupPosition);
                    processed = true;
                }
            }
            return processed;
        }
    };

    /**
     * nerByAdapter 回调
     */
    NearByBusAdapter.NearByBusAdapterCallBack mNearByBusAdapterCallBack = new NearByBusAdapter.NearByBusAdapterCallBack() {

        @Override
        public void onItemClick(int groupPosition, int childPosition) {
            // The adapter only shows items that passed the stop check, so each one has a
            // BusLineItem.
            NearByBusLineItem nearByBusLineItem = mChildrens.get(groupPosition).get(childPosition);
            try {
                // The viewed line is stored in history with the app's current city name. A
                // database error is printed and the detail screen still opens.
                HistoryViewBusLineItem item =
                        new HistoryViewBusLineItem(nearByBusLineItem.getItem(), BusApplication.getInstance().getCurrentCity()
                                .getName());
                add2HisDB(item);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            String busLineId = nearByBusLineItem.getItem().getBusLineId();
            Intent intent = new Intent(mActivity, BusLineDetailActivity.class);
            // The detail screen receives only the line id under the key "bus_line_id".
            intent.putExtra("bus_line_id", busLineId);
            startActivity(intent);
        }

        @Override
        public void onItemBtnClick(int groupPosition, int childPosition) {
            // The dialog stays open until the waiting screen opens or showError closes it.
            showProgressDialog("正在获取公交信息...");
            NearByBusLineItem nearByBusLineItem = mChildrens.get(groupPosition).get(childPosition);
            mWaittingBusInfo = new WaittingBusInfo();
            mWaittingBusInfo.setCity(currentCity);
            mWaittingBusInfo.setStationName(nearByBusLineItem.getStationName());
            mWaittingBusInfo.setBusName(nearByBusLineItem.getBusName());
            mWaittingBusInfo.setBusLineItem(nearByBusLineItem.getItem());
            // Looks the stop up by name. The result reaches waitingBus through
            // mOnBusStationSearchListener.
            searchBusStation(mWaittingBusInfo.getStationName());
        }
    };


    //poi查找监听
    PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // Code 0 means success; any other code, and a missing result or query, opens the
            // type-0 error.
            if (rCode == 0) {
                if ((result != null) && (result.getQuery() != null)) {
                    poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // After the radius has grown past FIRSTSEARCHDIS, only the first stop of
                        // the result is kept.
                        if (mSearchDistance != FIRSTSEARCHDIS) {
                            List<PoiItem> tempPois = new ArrayList<>();
                            boolean add = tempPois.add(poiItems.get(0));
                            if (add) {
                                poiItems = tempPois;
                            }
                        }
                        // Ends the pull-to-refresh animation only when this search came from
                        // reLocate.
                        if (isReFresh) {
                            exListView.onRefreshComplete();
                            isReFresh = false;
                        }
                        // If no stop has a bus name that getBuses accepts, getGroups returns an
                        // empty list and initEmptyChildren returns null.
                        mGroups = getGroups(poiItems);
                        mChildrens = initEmptyChildren(mGroups);
                        mNearByBusAdapter.appendToList(mGroups, mChildrens);
                        dissmissProgressDialog();
                    } else if (mSearchDistance < MAXSEARCHDIS) {
                        // Nothing was found, so the radius grows by 300 m and the search runs
                        // again: 500, 800, 1100 and so on up to MAXSEARCHDIS.
                        mSearchDistance += 300;
                        searchNearByBus(mSearchDistance);
                    } else {
                        // No stop within MAXSEARCHDIS: the list shows no stops.
                        if (isReFresh) {
                            exListView.onRefreshComplete();
                            isReFresh = false;
                        }
                        // Empty lists replace the old groups, so the adapter shows no stops.
                        mGroups = new ArrayList<>();
                        mChildrens = new ArrayList<>();
                        mNearByBusAdapter.appendToList(mGroups, mChildrens);
                        dissmissProgressDialog();
                    }
                } else {
                    showError(0);
                }
            } else {//网络异常
                showError(0);//您的网络异常，请检查您的网络
            }
        }


        @Override
        public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {}

    };

    BusStationSearch.OnBusStationSearchListener mOnBusStationSearchListener =
            new BusStationSearch.OnBusStationSearchListener() {

                @Override
                public void onBusStationSearched(BusStationResult result, int rCode) {
                    // Code 0 goes on to the server request and 27 opens the network-error dialog.
                    if (rCode == 0) {
                        waitingBus(result);
                    } else if (rCode == 27) {
                        showError(0);
                    }
                }
            };

    /**
     * 初始化childrens
     *
     * @param groups
     * @return
     */
    private List<List<NearByBusLineItem>> initEmptyChildren(List<NearByBusGroup> groups) {
        // Returns null, not an empty list, for null or empty groups. Otherwise it returns one
        // empty list per group, at the same indexes.
        List<List<NearByBusLineItem>> childrens = null;
        if (groups != null && groups.size() > 0) {
            childrens = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                childrens.add(new ArrayList<NearByBusLineItem>());
            }
        }
        return childrens;
    }



    /**
     * 根据查找 返回的PoiItem 封装到NearByBusGroup
     */
    private List<NearByBusGroup> getGroups(List<PoiItem> poiItems) {
        // Rebuilt on each POI result.
        mTempChildrens =new ArrayList<>();
        List<NearByBusGroup> groups = null;
        if (poiItems != null && poiItems.size() > 0) {
            groups = new ArrayList<>();
            for (PoiItem poiItem : poiItems) {
                List<NearByBusLineItem> buses = getBuses(poiItem);
                // Only stops with at least one accepted bus name become groups. Such a stop always
                // has a non-empty snippet, so getGroup never returns null for it and the indexes
                // of mTempChildrens and groups stay aligned.
                if (buses!=null && buses.size()>0){
                    count+=buses.size();
                    mTempChildrens.add(buses);
                    NearByBusGroup group = getGroup(poiItem);
                    if (group != null) {
                        groups.add(group);
                    }
                }
            }
        }
        return groups;
    }

    private List<List<NearByBusLineItem>> mTempChildrens;

    /**
     * 公交站途经线路 分号 分开
     *
     * @param item
     * @return
     */
    private NearByBusGroup getGroup(PoiItem item) {
        NearByBusGroup group = null;
        // The snippet lists the lines at the stop separated by ";".
        String bus = item.getSnippet();
        if (!TextUtils.isEmpty(bus)) {
            group = new NearByBusGroup();
            // Example: "K1;23" splits into ["K1", "23"], giving the text "K1   23   " and names
            // [K1, 23]. A snippet made only of separators, such as ";;", splits into nothing and
            // the whole snippet is used.
            String[] splits = bus.split(";");
            int len = splits.length;
            StringBuilder sb = new StringBuilder();
            List<String> busesNames = new ArrayList<String>();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    sb.append(splits[i]).append("   ");
                    busesNames.add(splits[i]);
                }
            } else {
                sb.append(bus);
                busesNames.add(bus);
            }
            if (TextUtils.isEmpty(sb)) {
                group = null;
            } else {
                String title = item.getTitle();
                // Example: the title "Park Road(north gate)" gives the stop name "Park Road",
                // while a title without "(" is used as it is.
                int indexOf = title.indexOf("(");
                if (indexOf != -1) {
                    CharSequence subSequence = title.subSequence(0, indexOf);
                    group.setStationName(subSequence.toString());
                } else {
                    group.setStationName(title);
                }
                group.setBuses(sb.toString());
                // The POI distance is stored as text for display.
                group.setDistance(String.valueOf(item.getDistance()));
                group.setBusesNames(busesNames);
            }
        }
        return group;
    }

    /**
     * 根据getSnippet 返回的线路名 生成公交线路列表
     */
    private List<NearByBusLineItem> getBuses(PoiItem p) {
        // Builds one candidate item per line name in the snippet, with the stop's distance and
        // name. The line itself is not known yet.
        String bus = p.getSnippet();
        List<NearByBusLineItem> buses = null;
        if (!TextUtils.isEmpty(bus)) {
            buses = new ArrayList<>();
            String[] splits = bus.split(";");
            int len = splits.length;
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    // Only names accepted by UIHelper.hasNumberByText become candidates. Example:
                    // for "K1;23" each name is passed to it in turn.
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
                // Reached when the snippet holds only separators. Here the full title is used as
                // the stop name.
                if (UIHelper.hasNumberByText(bus)) {
                    NearByBusLineItem item = new NearByBusLineItem();
                    item.setDistance(p.getDistance());
                    item.setStationName(p.getTitle());
                    item.setBusName(bus);
                    buses.add(item);
                }
            }
        }
        return buses;
    }


    /**
     * 查询站点信息
     *
     * @param stationName 站点名
     */
    private void searchBusStation(final String stationName) {
        // Searches by stop name within the current city code.
        BusStationSearch search = new BusStationSearch(mActivity, new BusStationQuery(stationName, currentCityCode));
        search.setOnBusStationSearchListener(mOnBusStationSearchListener);
        search.searchBusStationAsyn();
    }

    /**
     * Uses the first station the search returns. It stores that station's id and position with the
     * chosen line id, starts or keeps the wait timer, and posts the wait to the server. The reply
     * either recomputes the forecast or reuses lastWaitTime before opening the waiting screen.
     */
    private void waitingBus(BusStationResult result) {
        List<BusStationItem> busStations = result.getBusStations();
        if (busStations != null && busStations.size() > 0) {
            BusStationItem busStationItem = busStations.get(0);
            String busStationId = busStationItem.getBusStationId();
            String busLineId = mWaittingBusInfo.getBusLineItem().getBusLineId();
            LatLonPoint latLonPoint = busStationItem.getLatLonPoint();
            double latitude = latLonPoint.getLatitude();
            double longitude = latLonPoint.getLongitude();
            mWaittingBusInfo.setStationId(busStationId);
            mWaittingBusInfo.setBusId(busLineId);
            mWaittingBusInfo.setLongitude(longitude);
            mWaittingBusInfo.setLatitude(latitude);
            // The timer restarts only when no pair is locked or the line or the stop differs.
            // Pressing again for the same pair keeps mWaitTime running.
            if (TextUtils.isEmpty(lockBusLineId) || TextUtils.isEmpty(lockStationId) || !lockBusLineId.equals(busLineId)
                    || !lockStationId.equals(busStationId)) {
                lockBusLineId = busLineId;
                lockStationId = busStationId;
                flagAddTime = true;
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // true makes the Timer thread a daemon.
                timer = new Timer(true);
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = mHandler.obtainMessage();
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                };
                // The first tick comes after 1 ms, then one tick every 1000 ms.
                timer.schedule(mTimerTask, 1, 1000);
            }
            Response.Listener<String> success = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // ret_code 200 marks success. Any other value, a missing field or a
                            // reply that is not JSON shows the server error, type 1.
                            int ret_code = jsonObject.getInt("ret_code");
                            if (ret_code == 200) {
                                JSONObject resultJson = jsonObject.getJSONObject("result");
                                // The queue number and waiting bus id come from the server. The
                                // record is saved with the current time before the forecast is
                                // worked out.
                                mWaittingBusInfo.setQueueNumber(resultJson.getInt("queue_number"));
                                mWaittingBusInfo.setWaitingBusId(resultJson.getInt("waiting_bus_id"));
                                mWaittingBusInfo.setTime(System.currentTimeMillis());
                                add2DB(mWaittingBusInfo);
                                if (flagAddTime) {
                                    try {
                                        CaculateTimeWaitTime(resultJson);//计算预计等待时间
                                    } catch (JSONException e) {
                                        //计算错误只能手工指定15分钟
                                        dissmissProgressDialog();
                                        // Fallback of 15 minutes, 900000 ms, added to the current
                                        // time.
                                        lastWaitTime = 15 * 60 * 1000 + System.currentTimeMillis();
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
                                // Set false as soon as the reply is handled, even though
                                // CaculateTimeWith2P may still be working out the time.
                                flagAddTime = false;
                            } else {
                                showError(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError(1);
                        }
                    } else {
                        showError(1);
                    }
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Any Volley error shows the network message, type 0.
                    showError(0);
                }
            };
            BusApiHelper.waitingBus(mWaittingBusInfo, success, error);
        } else {
            // No station matched the name.
            showError(0);
        }

    }

    /**
     * Parses the bus positions reported by the server and keeps those at stops before the waiting
     * stop on the chosen line. The last of these goes to CaculateTimeWith2P. In every other case
     * the forecast is set to 15 minutes from now and the waiting screen opens at once.
     */
    private void CaculateTimeWaitTime(JSONObject resultJson) throws JSONException {
        // getJSONArray throws when "location" is missing. The caller then applies its own
        // 15-minute fallback.
        JSONArray locationArr = resultJson.getJSONArray("location");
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

                // Names of the stops before the waiting stop on the chosen line, in line order.
                List<String> sortStationNames = getSortStationNames(mWaittingBusInfo.getBusLineItem());
                if (sortStationNames != null && sortStationNames.size() > 0) {
                    List<ArrivingBus> arrivingBuses = new ArrayList<ArrivingBus>();
                    for (ArrivingBus temp : tempArrivingBuses) {
                        if (sortStationNames.contains(temp.getStationName())) {
                            arrivingBuses.add(temp);
                        }
                    }
                    if (arrivingBuses.size() > 0) {
                        // The last matching entry, in the order the server sent them, is treated
                        // as the nearest bus.
                        ArrivingBus mostNearBus = arrivingBuses.get(arrivingBuses.size() - 1);
                        CaculateTimeWith2P(mostNearBus);//计算两点间公交耗时
                        return;
                    }
                }
            }
        }
        // Reached when no location is reported, when there are no earlier stops, or when no bus is
        // at one of them.
        lastWaitTime = 15 * 60 * 1000 + System.currentTimeMillis();
        mWaittingBusInfo.setForecastTime(lastWaitTime);
        dissmissProgressDialog();
        Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
        startActivityForResult(intent, 4);
    }

    /**
     * 计算两点间公交耗时
     *
     * @param mostNearBus
     */
    private void CaculateTimeWith2P(final ArrivingBus mostNearBus) {
        // Asks for bus routes from the bus's reported position to the waiting stop, and turns the
        // shortest non-zero duration, in seconds, into an absolute forecast time.
        RouteSearch routeSearch = new RouteSearch(mActivity);
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {

            @Override
            public void onDriveRouteSearched(DriveRouteResult arg0, int arg1) {

            }

            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                        List<BusPath> paths = result.getPaths();
                        long min = 0;
                        for (BusPath busPath : paths) {
                            long duration = busPath.getDuration();
                            // Keeps the smallest non-zero duration. Example: durations 0, 600, 420
                            // give min 0, then 600, then 420. lastWaitTime then becomes now plus
                            // 420000 ms.
                            min = (min == 0 || (duration != 0 && min > duration)) ? duration : min;
                        }
                        if (min != 0) {
                            lastWaitTime = min * 1000 + System.currentTimeMillis();
                        } else {//查询不到两点间耗时，则给出15分钟
                            lastWaitTime = 15 * 60 * 1000 + System.currentTimeMillis();
                        }
                        mWaittingBusInfo.setForecastTime(lastWaitTime);
                        dissmissProgressDialog();
                        Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
                        startActivityForResult(intent, 4);
                    } else {
                        dissmissProgressDialog();
                        Intent intent = WaitingBusActivity2.newIntent(mWaittingBusInfo);
                        startActivityForResult(intent, 4);
                    }

                } else if (rCode == 27) {
                    showError(0);//您的网络异常，请检查您的网络
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

            }
        });
        LatLonPoint to = new LatLonPoint(mWaittingBusInfo.getLatitude(), mWaittingBusInfo.getLongitude());
        LatLonPoint from = new LatLonPoint(mostNearBus.getLatitude(), mostNearBus.getLongitude());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
        // The two 0 arguments are passed as the route mode and the night flag; currentCity scopes
        // the route search.
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, currentCity, 0);
        routeSearch.calculateBusRouteAsyn(query);
    }

    /**
     * 获取公交线 该线途径站点名称顺序排列列表
     * 且不包括目标station之后站点信息
     *
     * @return
     */
    private List<String> getSortStationNames(BusLineItem busLineItem) {
        // Collects the names of the stations that come before the waiting stop on the line.
        // Example: stations A, B, C, D with the waiting stop C give position 2 and the names [A,
        // B]. If the stop is not found, position stays 0 and the list is empty, so the caller uses
        // the 15-minute fallback.
        List<String> names = null;
        if (busLineItem != null) {
            List<BusStationItem> busStations = busLineItem.getBusStations();
            if (busStations != null && busStations.size() > 0) {
                names = new ArrayList<String>();
                List<BusStationItem> busStationItems;
                int positon = 0;
                int size = busStations.size();
                for (int i = 0; i < size; i++) {
                    if (mWaittingBusInfo.getStationName().equals(busStations.get(i).getBusStationName())) {
                        positon = i;
                        break;
                    }
                }
                // subList excludes its end index, so the waiting stop itself is not in the list.
                busStationItems = busStations.subList(0, positon);
                for (BusStationItem busStationItem : busStationItems) {
                    names.add(busStationItem.getBusStationName());
                }
                return names;
            }
        }
        return names;
    }


    /**
     * Fetches the ORMLite helper the first time it is needed and reuses it afterwards.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(mActivity, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    /**
     * A failed insert is only printed, so the wait request goes on without a saved record.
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
     * Unlike add2DB, it passes SQLException to the caller.
     */
    private void add2HisDB(HistoryViewBusLineItem viewBusLineItem) throws SQLException {
        if (viewBusLineItem != null) {
            Dao<HistoryViewBusLineItem, Integer> historyBusLineDAO = getHelper().getHistoryBusLineDAO();
            historyBusLineDAO.create(viewBusLineItem);
        }
    }

    /**
     * True from showError until hideError. Only searchBusByName reads it, to avoid opening a
     * second dialog.
     */
    private boolean errorDialogshowing = false;

    /**
     * Closes the progress dialog first, then shows one dialog with the message for the type: 0
     * network, 1 server, 2 location. Any other type gets an empty message.
     */
    private void showError(final int type) {
        errorDialogshowing = true;
        dissmissProgressDialog();
        String errorMessage = "";
        String title = "获取公交信息失败";
        switch (type) {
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
        // The dialog's button calls hideError, which resets the flag.
        errorDialog = UIHelper.alertCommonMessageDialog(mActivity, title, errorMessage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NearBusActivity4.this.hideError();
            }
        });
        errorDialog.show();
    }

    private Dialog errorDialog;

    /**
     * Also called from onDestroy, so a dialog that is still showing is dismissed with the
     * activity.
     */
    private void hideError() {
        errorDialogshowing = false;
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }
}
