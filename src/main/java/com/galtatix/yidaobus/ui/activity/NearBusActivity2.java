/*
 * Finds bus stops near the user's location and lists the bus station found for each. A location
 * update starts a POI search for bus-stop types within a circle around the fix. If the page comes
 * back empty, the radius grows and the search repeats; once stops are found, each stop's name is
 * looked up as a bus station on an AsyncTask that runs its own Looper on a new thread. Each
 * station reply raises loadCount, and checkDone hands the collected groups to the adapter on the
 * UI thread once loadCount equals count. Failures at any step end in an error dialog.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.LocationManager;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.NearByBusAdapter3;
import com.galtatix.yidaobus.model.NearByBusGroup;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executor;

/**
 * 附近站点
 *
 */
public class NearBusActivity2 extends BaseActivity implements Observer {
    /**
     * Page size of each POI search, so the first search can send at most ten stops on to the
     * station lookup, one search each.
     */
    private static final int PAGE_NUM = 10;// 每页10条数据
    private static final String SEARCHKEY = "公交|公交站|公交车站";
    private static final int FIRSTSEARCHDIS = 500; // 第一次搜索的距离 (单位是米)
    /**
     * The radius starts at FIRSTSEARCHDIS and grows by 300 m after each empty page while it is
     * below this: 500, 800, … 4700, 5000. That is at most sixteen POI searches before the list
     * ends empty.
     */
    private static final int MAXSEARCHDIS = 5000; // 最大搜索距离 (单位是米)
    private static final int PAGE_START = 0;// 第0页
    private Activity mActivity;
    private PullToRefreshExpandableListView listview;
    private NearByBusAdapter3 mAdapter;
    private boolean isReFresh = false;
    /**
     * count is the number of pois sent to the station lookup and loadCount the replies counted so
     * far; checkDone acts only when they are equal. A code 27 reply is never counted.
     */
    private int count = 0, loadCount = 0;// 获取busstation的数量 与加载中的数量
    /**
     * Holds FIRSTSEARCHDIS only before any retry; the POI listener compares against that value to
     * tell that the search has been widened.
     */
    private int mSearchDistance = FIRSTSEARCHDIS;// 默认搜索范围
    private String currentCity = "";// 当前城市
    private String currentCityCode = "";// 当前城市code
    /**
     * Set in update from the location fix; every POI search bounds its circle around this point,
     * so no search may start before the first fix arrives.
     */
    private LatLonPoint lp;// 定位的经纬度
    // ------------------poi的搜索
    private PoiSearch.Query query;// Poi查询条件类
    private PoiSearch poiSearch;// POI搜索--[高德地图]
    private List<PoiItem> poiItems;// poi数据 [高德地图]
    private Dialog errorDialog;
    /**
     * The latest station-lookup task; onDestroy and checkDone reach its looper through this field.
     */
    private SearchBusStationByNameAsyncTask task;

    /**
     * Station groups found so far, filled by the lookup callbacks and handed to the adapter in
     * checkDone.
     */
    private List<NearByBusGroup> mGroups = new ArrayList<>();

    /**
     * Built from the application context, so a caller can create it without an activity at hand.
     */
    public static Intent newIntent() {
        return new Intent(BusApplication.getInstance(), NearBusActivity2.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_near_bus, BaseTitleBarActivity.TitleType.Normal);
        mActivity = this;
        initUI();
        bindEvent();
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates stop and the POI listener is detached, so a late location or search
        // reply starts no new work on a destroyed activity.
        LocationManager.getInstance().quitLocate(this);
        if (poiSearch != null) {
            poiSearch.setOnPoiSearchListener(null);
        }
        // doInBackground sits in Looper.loop(), which an interrupt does not end, so the task's
        // looper is quit as well.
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
        listview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        listview.getLoadingLayoutProxy().setReleaseLabel("松开刷新");
        listview.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
    }

    private void bindEvent() {

    }

    /**
     * Shows a progress dialog that stays up until checkDone or an error dismisses it. It attaches
     * the adapter to the inner list view and then requests a location fix, whose reply arrives in
     * update. The adapter is therefore ready before any result can come in.
     */
    private void init(Bundle savedInstanceState) {
        setTitleTxt("附近站点");
        showProgressDialog("客官请稍候...");
        ExpandableListView listView = listview.getRefreshableView();
        mAdapter = new NearByBusAdapter3(mActivity, listView, mNearByBusAdapterCallBack);
        listView.setGroupIndicator(null);
        listView.setAdapter(mAdapter);
        // 请求定位
        LocationManager.getInstance().locate(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data != null) {
            AMapLocation aLocation = (AMapLocation) data;
            lp = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
            currentCity = aLocation.getCity();
            currentCityCode = aLocation.getCityCode();
            // 开始搜索站点
            searchNearbyBusStaion(mSearchDistance);
        } else {
            dissmissProgressDialog();
            waittingBusError(0);
        }
        LocationManager.getInstance().quitLocate(this);
    }

    /**
     * 附近搜索公交站
     */
    private void searchNearbyBusStaion(int distance) {
        query = new PoiSearch.Query("", SEARCHKEY, currentCity);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(PAGE_NUM);// 设置每页最多返回多少条poiItem
        query.setPageNum(PAGE_START);// 设置查第一页
        poiSearch = new PoiSearch(mActivity, query);
        poiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
        // The circle's radius is the distance argument, which the listener raises on each retry.
        poiSearch.setBound(new PoiSearch.SearchBound(lp, distance, true));
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @SuppressWarnings("deprecation")
    PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
        @Override
        public void onPoiItemDetailSearched(PoiItemDetail detail, int resultCode) {
        }

        @Override
        public void onPoiSearched(PoiResult result, int resultCode) {
            if (resultCode == 0) {
                if (result != null && result.getQuery() != null) {
                    poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        // 扩大范围后只取最近的一个站点
                        if (mSearchDistance != FIRSTSEARCHDIS) {
                            List<PoiItem> tempPois = new ArrayList<PoiItem>();
                            // For example, a hit at 800 m sends one poi, where a hit at 500 m
                            // sends up to ten.
                            boolean add = tempPois.add(poiItems.get(0));
                            if (add) {
                                poiItems = tempPois;
                            }
                        }
                        searchNearbyBus(poiItems);
                    } else if (mSearchDistance < MAXSEARCHDIS) {
                        // 没有结果时扩大搜索范围重新搜索
                        mSearchDistance += 300;
                        searchNearbyBusStaion(mSearchDistance);
                    } else {
                        // 最大范围内没有站点, 以空列表结束
                        searchNearbyBus(new ArrayList<PoiItem>());
                    }
                } else {
                    waittingBusError(0);
                }
            } else {
                waittingBusError(0);
            }
        }
    };

    /**
     * 搜索公交的附近公交站
     *
     * @param poiItems
     */
    private void searchNearbyBus(List<PoiItem> poiItems) {
        // count is set before the task starts because every callback compares loadCount against
        // it; an empty list gives 0 and shows an empty list at once.
        count = poiItems.size();
        // Each task runs on a thread of its own, since its looper quits when the search ends and
        // a thread cannot prepare a second looper.
        task = new SearchBusStationByNameAsyncTask();
        task.executeOnExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                new Thread(command).start();
            }
        }, poiItems);
    }

    /**
     * 截取的站点名称的字段
     *
     * @param poiItem
     */
    private String getStationName(PoiItem poiItem) {
        // Keeps the title up to its first opening parenthesis, so "Foo(A)" becomes "Foo"; a title
        // without one is used whole. The result is the name the station lookup searches for.
        String title = poiItem.getTitle();
        int indexOf = title.indexOf("(");
        String stringResult = title;
        if (indexOf != -1) {
            CharSequence subSequence = title.subSequence(0, indexOf);
            stringResult = subSequence.toString();
        }
        return stringResult;
    }

    /**
     * 公交站列表搜索
     */
    class SearchBusStationByNameAsyncTask extends AsyncTask<List<PoiItem>, Void, Void> {
        private Looper looper;

        @Override
        protected Void doInBackground(List<PoiItem>... params) {
            // The station search callbacks need a Looper on this background thread. Looper.loop()
            // below blocks until checkDone, a code 27 or onDestroy quits the looper.
            Looper.prepare();
            looper = Looper.myLooper();
            // Each poi gets its own search with page size 1, so at most one station per poi is
            // used. The searches are all fired here, and their replies arrive while the looper
            // runs below.
            for (final PoiItem poiItem : params[0]) {
                final String stationName = getStationName(poiItem);
                BusStationQuery query = new BusStationQuery(stationName, currentCityCode);
                query.setPageNumber(PAGE_START);
                query.setPageSize(1);
                BusStationSearch search = new BusStationSearch(mActivity, query);
                search.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {

                    @Override
                    public void onBusStationSearched(BusStationResult result, int resultCode) {
                        // A code 0 reply with no station still counts toward loadCount, so a poi
                        // that matches no station does not hold up the list.
                        if (resultCode == 0) {
                            if (result != null && result.getQuery() != null
                                    && result.getPageCount() > 0) {
                                if (result.getBusStations() != null
                                        && result.getBusStations().size() > 0) {
                                    BusStationItem busStationItem = result.getBusStations().get(0);
                                    NearByBusGroup group = new NearByBusGroup();
                                    group.setBusStationItem(busStationItem);
                                    group.setStationName(stationName);
                                    // The distance stored is that of the POI, not of the station
                                    // found.
                                    group.setDistance(String.valueOf(poiItem.getDistance()));
                                    mGroups.add(group);
                                }
                            }
                        } else if (resultCode == 27) {
                            // Code 27 cancels the whole task and quits its looper, so the remaining
                            // callbacks are dropped. The error shows on the UI thread.
                            task.cancel(true);
                            task.looper.quit();
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waittingBusError(0);
                                }
                            });
                            return;
                        }
                        loadCount += 1;
                        checkDone();
                    }
                });
                search.searchBusStationAsyn();// 异步查询公交站
            }
            // With no poi to look up, no search answers, so the list shows here.
            if (count == 0) {
                checkDone();
            }
            Looper.loop();
            return null;
        }

    }

    private void checkDone() {
        // Once every poi has answered, the task's looper quits, which ends the task and its
        // thread and drops any later reply.
        if (loadCount == count) {
            task.looper.quit();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dissmissProgressDialog();
                    // The whole of mGroups is appended, so the adapter gets every group the
                    // callbacks have collected.
                    mAdapter.appendToList(mGroups);
                    if (isReFresh) {
                        listview.onRefreshComplete();
                        isReFresh = false;
                    }
                }
            });
        }
    }

    /**
     * 动态网络检查提示信息
     *
     * @param msgId
     */
    private void waittingBusError(int msgId) {
        // msgId 0 gives the network message and 1 the server message; any other value leaves the
        // message empty. Each call builds a new dialog and stores it in errorDialog, replacing the
        // previous reference.
        dissmissProgressDialog();
        String outMsg = "";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissErrorDialog();
            }
        };
        String title = "获取公交信息失败";
        switch (msgId) {
            case 0:// network
                outMsg = "网络异常，请检查您的网络!";
                break;
            case 1:// io
                outMsg = "服务器异常,请重试!";
                break;
        }
        errorDialog = UIHelper.alertCommonMessageDialog(mActivity, title, outMsg, listener);
        errorDialog.show();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Called from onDestroy, so the dialog is not left showing once the activity is gone.
     */
    private void destoryErrorDialog() {
        dismissErrorDialog();
        errorDialog = null;
    }

    NearByBusAdapter3.NearByBusAdapterCallBack mNearByBusAdapterCallBack = new NearByBusAdapter3.NearByBusAdapterCallBack() {

        @Override
        public void onItemClick(int groupPosition, int childPosition) {
        }

        @Override
        public void onItemBtnClick(int groupPosition, int childPosition) {
            // Only shows a progress dialog when a row's button is tapped; no lookup starts in this
            // callback.
            showProgressDialog("正在获取公交信息...");
        }

    };
}
