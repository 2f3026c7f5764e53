/*
 * Shows one bus transfer plan in detail: a header with start and end, riding time, bus and walk
 * distances, a list of step sentences, and buttons to save the plan or share. A plan arrives
 * either as a fresh route-search path with its endpoints, which buildDB turns into a record before
 * buildInterface fills the screen, or as a stored record, whose endpoints are rebuilt so the route
 * is searched again and the path at the stored index is shown when the reply comes. In both cases
 * query then matches the record against stored rows to set the save toggle. The click listener
 * flips that toggle by inserting or deleting through the database helper, which is opened on first
 * use.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qzone.QZone;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.RouteStepAdatper;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.DBBusPath;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusRouteStepActivity extends BaseActivity{
	private static final String TAG = BusRouteStepActivity.class.getSimpleName();
	// 公交数据
	private BusPath mBusPath;
	/**
	 * Record form of the plan, built by buildDB or read from the intent; when query finds a
	 * matching row it is replaced by that row.
	 */
	private DBBusPath mDBBusPath;
	/**
	 * Index of this plan in the route-search result list; part of the saved-row match and used to
	 * pick the same path after a re-search.
	 */
	private int mPosition;
	private PoiItem mStartpoiItem;
	private PoiItem mEndpoiItem;
	
	private static final String TITLETXT = "方案详情";
	/**
	 * Keys shared by the intent extras and the saved-instance bundle, so a restore reads the same
	 * names newIntent writes.
	 */
	private static final String busPathExtra = "busPath";
	private static final String dbBusPathExtra = "dbBusPath";
	private static final String positionExtra = "position";
	private static final String startExtra = "start";
	private static final String endExtra = "end";
	private static final String busModeExtra = "busMode";
	private Activity mActivity;
	private XListView mXListView;
	private RouteStepAdatper mRouteStepAdatper;
	private TextView tv_bus_start_end;
	private TextView tv_time;
	private TextView tv_bus_distance;
	private TextView tv_walk_distance;
	private TextView tv_save_buspath;
	private TextView tv_share;
	
	/**
	 * Opened by getHelper on first use and released in onDestroy; null means there is nothing to
	 * release.
	 */
	private DatabaseHelper databaseHelper = null;
	private int busMode = 0;//公交换乘的策略
	//收藏样式
	private Drawable isSaveDrawable=null;
	private Drawable unSaveDrawable=null;
	/**
	 * True while a matching row exists; set by query and flipped by each save or unsave click that
	 * succeeds.
	 */
	private boolean isSave=false;
	/**
	 * Configured once in initShare; onekeyShareShow only adds the URLs before showing it.
	 */
	private OnekeyShare oks=null;
	
	/**
	 * Intent for a plan fresh from a route search: the path, both endpoints, its index and the
	 * transfer mode travel as extras, with no record extra.
	 */
	public static Intent newIntent(BusPath busPath,PoiItem start,PoiItem end,int position,int busMode){
		Intent intent = new Intent(BusApplication.getInstance(),BusRouteStepActivity.class);
		intent.putExtra(busPathExtra, busPath);
		intent.putExtra(startExtra, start);
		intent.putExtra(endExtra, end);
		intent.putExtra(positionExtra, position);
		intent.putExtra(busModeExtra, busMode);
		return intent;
	}
	
	/**
	 * Intent for a stored plan: only the record travels, and init rebuilds the endpoints from its
	 * fields and searches the route again.
	 */
	public static Intent newIntent(DBBusPath busPath){
		Intent intent = new Intent(BusApplication.getInstance(),BusRouteStepActivity.class);
		intent.putExtra(dbBusPathExtra, busPath);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = this;
		// The layout must be set before initUI looks up views, and init may call buildInterface,
		// which writes into those views, so this order is needed.
		super.setContentView(R.layout.activity_bus_route_detail, BaseTitleBarActivity.TitleType.Map);
		initUI();
		bindEvent();
		init(savedInstanceState);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a loaded path is saved; while a stored plan's re-search is pending the path key is
		// absent, so a restore falls back to the intent.
		if(mBusPath != null){
			outState.putParcelable(busPathExtra, mBusPath);
			outState.putInt(positionExtra, mPosition);
			outState.putParcelable(startExtra, mStartpoiItem);
			outState.putParcelable(endExtra, mEndpoiItem);
			outState.putSerializable(dbBusPathExtra, mDBBusPath);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each helper opened by getHelper is balanced by one release here.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	private void initUI(){
		mXListView = (XListView) findViewById(R.id.listview);
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mXListView.showFooter();
		tv_bus_start_end = (TextView) findViewById(R.id.tv_bus_start_end);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_bus_distance = (TextView) findViewById(R.id.tv_bus_distance);
		tv_walk_distance = (TextView) findViewById(R.id.tv_walk_distance);
		tv_save_buspath  =(TextView)findViewById(R.id.tv_save_buspath);
		tv_share = (TextView) findViewById(R.id.tv_share);
	}
	
	private void bindEvent(){
		tv_save_buspath.setOnClickListener(mOnClickListener);
		tv_share.setOnClickListener(mOnClickListener);
	}
	
	@Override
	protected void onClickTitleswitchingMap() {
		super.onClickTitleswitchingMap();
		Intent intent = BusRouteMapActivity.newIntent(this.mBusPath, this.mStartpoiItem, this.mEndpoiItem);
		startActivity(intent);
	}
	
	private void init(Bundle savedInstanceState) {
		// The path key is present only when a loaded path was saved, so this branch rebuilds the
		// screen without a network call.
		if (savedInstanceState != null && savedInstanceState.containsKey(busPathExtra)) {
			mBusPath = savedInstanceState.getParcelable(busPathExtra);
			mPosition = savedInstanceState.getInt(positionExtra);
			mDBBusPath = (DBBusPath) savedInstanceState.getSerializable(dbBusPathExtra);
			mStartpoiItem = savedInstanceState.getParcelable(startExtra);
			mEndpoiItem = savedInstanceState.getParcelable(endExtra);
			// The mode is read from the saved record, and buildDB then replaces that record with a
			// new one carrying the same mode.
			busMode = mDBBusPath.getBusMode();
			buildDB();
			buildInterface();
		}else {
			mBusPath = getIntent().getParcelableExtra(busPathExtra);
			// A path extra marks the fresh-search intent; without it the stored-record intent is
			// assumed.
			if(mBusPath!=null){
				mStartpoiItem = getIntent().getParcelableExtra(startExtra);
				mEndpoiItem = getIntent().getParcelableExtra(endExtra);
				mPosition = getIntent().getIntExtra(positionExtra, 0);
				busMode = getIntent().getIntExtra(busModeExtra, 0);
				//create to db
				buildDB();
				buildInterface();
			}else {
				mDBBusPath = (DBBusPath) getIntent().getSerializableExtra(dbBusPathExtra);
				// Endpoints are rebuilt from the record's id, coordinates, title and snippet, so
				// the header and the search get the same inputs a fresh plan has.
				mStartpoiItem = new PoiItem(mDBBusPath.getStartId(), 
						new LatLonPoint(mDBBusPath.getStartLat(), mDBBusPath.getStartLon()), 
						mDBBusPath.getStartTitle(), 
						mDBBusPath.getStartSnippet());
				mEndpoiItem = new PoiItem(mDBBusPath.getEndId(), 
						new LatLonPoint(mDBBusPath.getEndLat(), mDBBusPath.getEndLon()), 
						mDBBusPath.getEndTitle(), 
						mDBBusPath.getEndSnippet());
				mPosition = mDBBusPath.getPosition();
				busMode = mDBBusPath.getBusMode();
				// The listener is set before the asynchronous search starts; buildInterface runs
				// later, from onBusRouteSearched.
				this.routeSearch = new RouteSearch(this);
				routeSearch.setRouteSearchListener(mOnRouteSearchListener);
				searchRouteResult(mStartpoiItem.getLatLonPoint(), mEndpoiItem.getLatLonPoint());
				showProgressDialog();
			}
		}
		// Bounds are set to the minimum size because setCompoundDrawables draws a drawable only
		// within bounds already set on it.
		isSaveDrawable=getResources().getDrawable(R.drawable.icon_collect);
		isSaveDrawable.setBounds(0, 0, isSaveDrawable.getMinimumWidth(), isSaveDrawable.getMinimumHeight());
		unSaveDrawable=getResources().getDrawable(R.drawable.icon_uncollect);
		unSaveDrawable.setBounds(0, 0, unSaveDrawable.getMinimumWidth(), unSaveDrawable.getMinimumHeight());
		
		initShare();
		
		// query reads mDBBusPath, which each branch above sets; a failure is only printed, leaving
		// isSave false.
		try {
			query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Share content is fixed text, the app icon URL and the current city's name and coordinates,
	 * narrowed from double to float; one platform is hidden from the share list.
	 */
	private void initShare(){
		ShareSDK.initSDK(mActivity);
		oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,getString(R.string.app_name));
		// title标题
		oks.setTitle("易到公交");
		// text是分享文本
		oks.setText("我正在用易到公交查看等车人数，车什么时候到，还有便捷的换乘方案，简直是出门在外的必备神器啊！");
		oks.setImageUrl(getString(R.string.app_icon_url));
		// comment是我对这条分享的评论
		oks.setComment("分享");
		// site是分享此内容的网站名称
		oks.setSite("易到公交");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.busapp.example");
		// 地理位置
		oks.setVenueName(BusApplication.getInstance().getCurrentCity().getName());
		oks.setLatitude((float)BusApplication.getInstance().getCurrentCity().getPosition_lat());
		oks.setLongitude((float)BusApplication.getInstance().getCurrentCity().getPosition_lng());
		oks.setSilent(false);
		//去除qq空间
		oks.addHiddenPlatform(QZone.NAME);
	}
	
	/**
	 * Copies both endpoints, the city, index, mode, distances and step count into a new record;
	 * start and end hold the titles, which query later uses as match keys.
	 */
	private void buildDB(){
		mDBBusPath = new DBBusPath();
		mDBBusPath.setStart(mStartpoiItem.getTitle());
		mDBBusPath.setStartLat(mStartpoiItem.getLatLonPoint().getLatitude());
		mDBBusPath.setStartLon(mStartpoiItem.getLatLonPoint().getLongitude());
		mDBBusPath.setStartId(mStartpoiItem.getPoiId());
		mDBBusPath.setStartSnippet(mStartpoiItem.getSnippet());
		mDBBusPath.setStartTitle(mStartpoiItem.getTitle());
		mDBBusPath.setEnd(mEndpoiItem.getTitle());
		mDBBusPath.setEndLat(mEndpoiItem.getLatLonPoint().getLatitude());
		mDBBusPath.setEndLon(mEndpoiItem.getLatLonPoint().getLongitude());
		mDBBusPath.setEndId(mEndpoiItem.getPoiId());
		mDBBusPath.setEndSnippet(mEndpoiItem.getSnippet());
		mDBBusPath.setEndTitle(mEndpoiItem.getTitle());
		mDBBusPath.setCity(BusApplication.getInstance().getCurrentCity().getName());
		mDBBusPath.setPosition(mPosition);
		mDBBusPath.setBusMode(busMode);
		mDBBusPath.setBusDistance(mBusPath.getBusDistance());
		mDBBusPath.setWalkDistance(mBusPath.getWalkDistance());
		// Counts every step, walk-only ones included.
		mDBBusPath.setStepCount(mBusPath.getSteps().size());
		// 线路名以"->"连接，去掉括号后的部分
		StringBuilder busStationNamesSB = new StringBuilder();
		List<BusStep> steps = mBusPath.getSteps();
		// Steps without a bus line add nothing; a name such as "12(A-B)" is cut to "12" before the
		// arrow is appended.
		for (BusStep busStep : steps) {
			RouteBusLineItem busLine = busStep.getBusLine();
			if (busLine != null) {
				String busLineName = busLine.getBusLineName();
				int indexOf = busLineName.indexOf("(");
				if(indexOf!=-1){
					CharSequence sequence = busLineName.subSequence(0, indexOf);
					busLineName = sequence.toString();
				}
				busStationNamesSB.append(busLineName).append("->");
			}
		}
		// Drops the trailing arrow, so two lines give "12->35"; with no bus line at all the step
		// text is never set.
		int lastIndexOf = busStationNamesSB.lastIndexOf("->");
		if (lastIndexOf != -1) {
			String strSteps = busStationNamesSB.substring(0, lastIndexOf);
			mDBBusPath.setStep(strSteps);
		}
	}
	
	private void buildInterface(){
		setTitleTxt(TITLETXT);
		StringBuilder startEndSB = new StringBuilder();
		startEndSB.append(mStartpoiItem.getTitle()).append("->").append(mEndpoiItem.getTitle());
		tv_bus_start_end.setText(startEndSB.toString());
		// Metres to kilometres with one decimal: 12345 / 100 = 123.45, rounded to 123, / 10 =
		// 12.3.
		float busDistance = Math.round(mBusPath.getBusDistance() / 100.0f) / 10.0f;
		// Walk distance stays in metres, rounded to one decimal: 456.78 * 10 = 4567.8, rounded to
		// 4568, / 10 = 456.8.
		float walkDistance = Math.round(mBusPath.getWalkDistance() * 10.0f) / 10.0f;
		tv_bus_distance.setText(busDistance+"公里");
		tv_walk_distance.setText(walkDistance+"米");
		float totalTime = 0.0f;//秒
		List<BusStep> steps = mBusPath.getSteps();
		// Only bus-line durations are summed, so walking time is left out of the total.
		for (BusStep busStep : steps) {
			RouteBusLineItem busLine = busStep.getBusLine();
			if (busLine != null) {
				float duration = busLine.getDuration();
				totalTime += duration;
			}
		}
		StringBuilder totalTimeSB = new StringBuilder();
		// Example: 5430 seconds gives 1 hour, and 5430 % 3600 = 1830, / 60 = 30 minutes; leftover
		// seconds are dropped.
		int hour = (int)(totalTime/3600);
		int min = (int)(totalTime%3600/60);
		totalTimeSB.append(hour).append("时").append(min).append("分");
		tv_time.setText(totalTimeSB.toString());
		
		// A new adapter on each call, so a second buildInterface replaces the list instead of
		// adding to it.
		mRouteStepAdatper = new RouteStepAdatper(this);
		mXListView.setAdapter(mRouteStepAdatper);
		
		mRouteStepAdatper.appendToList(getSteps(steps));
	}

	/**
	 * Turns each step into up to two sentences, a walk part and then a ride part, in route order;
	 * a null list gives an empty list.
	 */
	private List<String> getSteps(List<BusStep> steps){
		List<String> strSteps = new ArrayList<String>();
		if(steps!=null){
			int size = steps.size();
			for(int i=0;i<size;i++){
				BusStep busStep = steps.get(i);
				RouteBusWalkItem walk = busStep.getWalk();
				RouteBusLineItem busLine2 = busStep.getBusLine();
				if (walk != null) {
					StringBuilder walkSb = new StringBuilder();
					int distance = (int)walk.getDistance();
					//步行多少米
					walkSb.append("步行").append(distance).append("米");
					// When the same step also has a ride, the walk sentence names the line and its
					// boarding station.
					if (busLine2!=null) {
						BusStationItem departureBusStation = busLine2.getDepartureBusStation();
						String busStationName = departureBusStation.getBusStationName();
						walkSb.append(",到达").append(busLine2.getBusLineName()).append(busStationName).append("站");
					}
					
					// Only the last step's walk gets the arrival-at-destination ending.
					if(i==size-1){
						walkSb.append(",到达终点站");
					}
					strSteps.add(walkSb.toString());
				}
				RouteBusLineItem busLine = busStep.getBusLine();
				// Ride sentence: line name, number of stops passed and arrival station.
				if (busLine != null) {
					String busLineName = busLine.getBusLineName();
					int passStationNum = busLine.getPassStationNum();
					BusStationItem arrivalBusStation = busLine.getArrivalBusStation();
					StringBuilder busLineSb = new StringBuilder();
					busLineSb.append("乘坐").append(busLineName)
							.append("经过").append(passStationNum).append("站")
							.append("到达").append(arrivalBusStation.getBusStationName());
					strSteps.add(busLineSb.toString());
				}
			}
			return strSteps;
		}
		return strSteps;
	}
	
	/**
	 * Both add2DB and del use the DAO from getHelper and pass SQLException up to the click
	 * handler, which shows a toast.
	 */
	private void add2DB(DBBusPath bdBusPath) throws SQLException {
		Dao<DBBusPath, Integer> busPathDAO = getHelper().getBusPathDAO();
		busPathDAO.create(bdBusPath);
	}
	
	private void del(DBBusPath bdBusPath) throws SQLException {
		Dao<DBBusPath, Integer> busPathDAO = getHelper().getBusPathDAO();
		busPathDAO.delete(bdBusPath);
	}
	
	/**
	 * Matches stored rows on index, start title, end title and step count; mode and city are not
	 * part of the match.
	 */
	private void query() throws SQLException{
		Dao<DBBusPath, Integer> busPathDAO = getHelper().getBusPathDAO();
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("position", mPosition);
		args.put("start", mDBBusPath.getStart());
		args.put("end", mDBBusPath.getEnd());
		args.put("stepCount", mDBBusPath.getStepCount());
		List<DBBusPath> queryForFieldValuesArgs = busPathDAO.queryForFieldValuesArgs(args);
		tv_save_buspath.setCompoundDrawablePadding(5);
		if(queryForFieldValuesArgs!=null && queryForFieldValuesArgs.size()>0){
			// The stored row is kept, so "unsave" deletes it by its id.
			mDBBusPath = queryForFieldValuesArgs.get(0);
			isSave=true;
			tv_save_buspath.setText("取消收藏");
			tv_save_buspath.setCompoundDrawables(null,isSaveDrawable, null, null);
		}else {
			isSave=false;
			tv_save_buspath.setCompoundDrawables(null,unSaveDrawable, null, null);
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_save_buspath:
					try {
						// The toggle, label and icon change only after the database call returns;
						// on SQLException they stay as they were.
						if(isSave){
							del(mDBBusPath);
							isSave=false;
							tv_save_buspath.setText("收藏方案");
							tv_save_buspath.setCompoundDrawables(null,unSaveDrawable, null, null);
						}else{
							add2DB(mDBBusPath);
							isSave=true;
							tv_save_buspath.setText("取消收藏");
							tv_save_buspath.setCompoundDrawables(null,isSaveDrawable, null, null);
						}
					} catch (SQLException e) {
						ToastUtil.shortShow(mActivity, "操作失败!");
						Logger.d(TAG, e.getMessage());
					}
					break;
				case R.id.tv_share:
					showShare();
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Created only on the stored-record path in init.
	 */
	private RouteSearch routeSearch;
	private void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		// The last argument is passed as 0 (night buses flag); busMode is the plan's own mode.
		RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode, mDBBusPath.getCity(), 0);
		routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
	}

	RouteSearch.OnRouteSearchListener mOnRouteSearchListener = new RouteSearch.OnRouteSearchListener() {

		@Override
		public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
			
		}
		
		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

		}

		@Override
		public void onBusRouteSearched(BusRouteResult result, int rCode) {
			dissmissProgressDialog();
			// The code treats rCode 0 as success; any other code, an empty list or an index past
			// the end closes the screen with a network-error toast.
			if (rCode == 0) {
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					List<BusPath> paths = result.getPaths();
					// The re-search must return at least position + 1 paths; a stored index of 2
					// needs three.
					if(paths.size()>mDBBusPath.getPosition()){
						mBusPath = paths.get(mDBBusPath.getPosition());
						buildInterface();
						dissmissProgressDialog();
						return ;
					}
				}
			}
			dissmissProgressDialog();
			finish();
			ToastUtil.shortShow(mActivity, "网络异常,请检查您的 网络!");
			
		}
	};
	
	
	
	/**
	 * 显示自定义分享
	 */
	private void showShare() {
		// With a stored download address the link is fetched first and the dialog opens from the
		// callback; otherwise the fixed site link is used right away.
		String download_url=ShareprefUtils.getInstance(mActivity).getDownloadUrl();
		if(!TextUtils.isEmpty(download_url)){
			Response.Listener<String> successListener=new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Keeps the text after the first '='; with no '=' indexOf gives -1, so the
					// whole response is kept.
					int indexOf = response.indexOf("=");
					String substring = response.substring(indexOf+1);
					onekeyShareShow(substring);
				}
			};
			Response.ErrorListener errorListener=new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed request still opens the dialog, using the fixed site link.
					onekeyShareShow("http://www.busapp.example/");
				}
			};
			BusApiHelper.getDownLoadUrl(download_url, successListener, errorListener);
		}else{
			onekeyShareShow("http://www.busapp.example/");
		}
	}
	
	/**
	 * The title link comes from the argument, while the content link is fixed.
	 */
	private void onekeyShareShow(String url){
		oks.setTitleUrl(url);
		oks.setUrl("www.busapp.example/bd/bus_loading.html");
	
		// 启动分享GUI
		oks.show(mActivity);
		
	}

	/**
	 * Opens the helper on first use and reuses it after that.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return databaseHelper;
	}

}
