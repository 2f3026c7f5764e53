/*
 * Shows one bus line's details and stations, found by the "bus_line_id" intent extra through the
 * AMap bus line search. It marks the station nearest the user's location, and asks a web service
 * for each station's count of waiting people. When locateStarted runs, it loads the alarm stations
 * stored for the line and starts the asynchronous search. onBusLineSearched fills the header and
 * builds one row per station, then asks for a location fix. The fix arrives in update, which moves
 * the bus marker. Tapping a station toggles its arrival alarm through NotifyStationOpen, the
 * broadcast receiver applies arrival updates, and the title-bar save button adds or removes the
 * line in an ORMLite table.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.BusLineDetailsAdapter;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.db2.NotifyStationDaoService;
import com.galtatix.yidaobus.db2.NotifyStationOpen;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.model.ViewBusLineItem;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.service.BusArrivedService;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.ui.activity.base.LocateActivity;
import com.galtatix.yidaobus.utils.DialogUtil;
import com.galtatix.yidaobus.utils.DistanceUtil;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.NetUtil;
import com.galtatix.yidaobus.utils.ShareprefUtils;
import com.galtatix.yidaobus.utils.TimeUtil;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLineDetailActivity extends LocateActivity implements
		BusLineSearch.OnBusLineSearchListener, View.OnClickListener , BusLineDetailsAdapter.ItemClickListener,Observer {
	private static final String TAG = BusLineDetailActivity.class
			.getSimpleName();
	private Context mContext;
	private XListView mBusStages;
	private TextView mTxtBusName, mTxtBusStartEndPos, mTxtBusRuningTime,
			mTxtBusCarfare;
	private TextView mTxtEmpty_msg;
	/**
	 * Rows built by onBusLineSearched in station order; updateBusPosition, the waiting-count
	 * response and the adapter all work on these same objects.
	 */
	private List<BusLineStationItem> mBusLineDetailsItems;
	private BusLineDetailsAdapter adapter;
	private String mBusLineId;
	private BusLineQuery mBusLineQuery;
	private CityEntry mCurrentCity;
	private String mBusName ;
	private NotifyStationDaoService mNotifyStationDaoService;
	private Dialog notifyDialog;
	private RequestQueue queue;
	private NotifyStationOpen notifyStationOpen;
	/**
	 * Alarm records stored for this line, re-read from NotifyStationOpen after every add, update
	 * or delete so membership checks match storage.
	 */
	private List<BusLineStationItem> notifyStations;
	private ViewBusLineItem viewBusLineItem;
	private boolean isFristLoad = true;
	/**
	 * Created lazily by getHelper, and released in onDestroy only when it was created.
	 */
	private DatabaseHelper databaseHelper = null;
	/**
	 * Whether the line is already stored in the bus line table; query sets it, and onClickSave
	 * flips it after each insert or delete.
	 */
	private boolean isSave = false;
	/**
	 * Registered in locateStarted and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the arrival broadcast is handled. The station it carries replaces the matching
			// row in the adapter, so the list reflects arrivals reported by BusArrivedService;
			// before the search has built the rows, they take the re-read alarms when built.
			if("com.galtatix.yidaobus.BUS_ARRIVED_STATION_ACITON".equals(intent.getAction())){
				BusLineStationItem item = (BusLineStationItem) intent.getExtras().getSerializable("arrived_station");
				if(adapter != null)
					adapter.updateItem(item);
				notifyStations = notifyStationOpen.getNotifyStationsById(mBusLineId);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Save title type supplies the save button whose clicks reach onClickSave.
		super.setContentView(R.layout.busline_details_layout , BaseTitleBarActivity.TitleType.Save);
		mContext = this;
		mCurrentCity = BusApplication.getApplication().getCurrentCity();
		mTxtBusName = (TextView) findViewById(R.id.txtview_busname);
		mTxtBusStartEndPos = (TextView) findViewById(R.id.txtview_bus_startpos_endpos);
		mTxtBusRuningTime = (TextView) findViewById(R.id.txtview_runing_time);
		mTxtBusCarfare = (TextView) findViewById(R.id.txtview_carfare);
		mTxtEmpty_msg = (TextView) findViewById(R.id.txtview_no_net_msg);
		mBusStages = (XListView) findViewById(R.id.listview_bus_stages);
		mBusStages.setPullRefreshEnable(true);
		// Pull-to-refresh only re-locates; it does not repeat the bus line search.
		mBusStages.setXListViewListener(mIXListViewListener);
		notifyStationOpen = NotifyStationOpen.getInstance(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made in locateStarted.
		unregisterReceiver(receiver);
		if(mNotifyStationDaoService != null){
			mNotifyStationDaoService.release();
		}
		bLocationBinder.quiteLocate(this);
		notifyStationOpen.release();
		if(databaseHelper != null){
			// ORMLite counts helper users; this releases the single reference taken in getHelper.
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	@Override
	public void itemClick(final BusLineStationItem item, int position,
			ImageView view) {
		// A station that already has an alarm is turned off at once, with no dialog.
		if(item.isNotify()){
			item.setNotify(false);
			ToastUtil.shortShow(mContext, R.string.alarm_notify_cancel);
			// contains relies on the item's equals, but the deletion itself matches on station id,
			// so every stored record with this id is removed and the list is re-read after each
			// success.
			if(notifyStations.contains(item)){
				for (BusLineStationItem it : notifyStations) {
					if(it.getStationId().equals(item.getStationId())){
						int id = notifyStationOpen.deleteNotifyStation(it);
						if(id > 0){
							notifyStations = notifyStationOpen.getNotifyStationsById(mBusLineId);
						}
					}
				}
			}
			adapter.notifyDataSetChanged();
		}else{
			// When the global alarm setting is off, the notice dialog is shown first, and the
			// alarm is only set if the user confirms through its button.
			if(!ShareprefUtils.getInstance(mContext).isAlarmClockOpen()){
				DialogUtil.showNoticeDialog(mContext, R.string.open_notify_msg,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setNotifyed(item);
					}
				});
			}else{
				setNotifyed(item);
			}			
		}
	}

	/**
	 * Sets the alarm on the tapped row and stores it. A matching stored record is re-enabled and
	 * updated, and a new one is added only when no record matches. The list is then re-read, the
	 * rows are redrawn and BusArrivedService is started to watch for the arrival.
	 */
	private void setNotifyed(BusLineStationItem item) {
		if(notifyStations != null && notifyStations.size() > 0){
			if(notifyStations.contains(item)){
				for (BusLineStationItem it : notifyStations) {
					if(it.getStationId().equals(item.getStationId())){
						item.setNotify(true);
						// A matching record that is already enabled is left as is, which avoids a
						// needless database write.
						if(!it.isNotify()){
							it.setNotify(true);
							notifyStationOpen.updateNotifyItem(it);
						}
					}
				}
			}else{
				item.setNotify(true);
				notifyStationOpen.addNotifyItem(item);
			}
		}else{
			item.setNotify(true);
			notifyStationOpen.addNotifyItem(item);
		}
		notifyStations = notifyStationOpen.getNotifyStationsById(mBusLineId);
		adapter.notifyDataSetChanged();
		Intent service = new Intent(mContext, BusArrivedService.class);
		startService(service);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBusLineSearched(BusLineResult result, int rCode) {
		dissmissProgressDialog();
		// A code of 0 is treated as success; any other code only shows a toast and leaves the list
		// empty.
		if (rCode == 0) {
			if (result != null
					&& result.getQuery() != null
					&& result.getQuery().equals(mBusLineQuery)) {
				if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID) {
					BusLineItem busLineItem = result.getBusLines().get(0);
					viewBusLineItem = new ViewBusLineItem(busLineItem, BusApplication.getInstance()
							.getCurrentCity().getName());
					try {
						// Reads the saved state before the header is filled; a stored row found
						// here replaces viewBusLineItem.
						query(viewBusLineItem);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					List<BusStationItem> stations = busLineItem
							.getBusStations();
					BusStationItem stationItem = stations.get(0);
					stationItem.getBusStationId();
					mBusName = busLineItem.getBusLineName();
					String startPos = busLineItem.getOriginatingStation();
					String endPos = busLineItem.getTerminalStation();
					float totalPrice = busLineItem.getTotalPrice();
					Date firstTimeDate = busLineItem.getFirstBusTime();
					Date endTimeDate = busLineItem.getLastBusTime();
					String busNameString = getResources().getString(
							R.string.unknown);
					// The title keeps the text before the first "(": "1路(A-B)" gives index 2 and
					// the title "1路". When there is no "(", or it is the first character, the
					// unknown string stays.
					if(!TextUtils.isEmpty(mBusName)){
						int index = mBusName.indexOf("(");
						if(index > 0){
							busNameString = mBusName.substring(0, index);
						}
					}
					tv_title.setText(busNameString);
					tv_title.setTextColor(getResources().getColor(R.color.white));
					mTxtBusName.setText(busNameString);
					String startPosEndPos = startPos + " >>> " + endPos;
					mTxtBusStartEndPos.setText(startPosEndPos);
					String firstTimeStr = getResources().getString(R.string.unknown);
					if(firstTimeDate != null){
						firstTimeStr = TimeUtil.parseTime(firstTimeDate);
					}
					String endTimeStr = getResources().getString(R.string.unknown);
					if(endTimeDate != null){
						endTimeStr = TimeUtil.parseTime(endTimeDate);
					}
					String firstTimeLastTimeStr = "首车 : " + firstTimeStr
							+ " - 末车 : " + endTimeStr;
					mTxtBusRuningTime.setText(firstTimeLastTimeStr);
					// The fare is truncated to an integer: 2.5 becomes 2, while 0.5 becomes 0 and
					// shows the unknown text.
					int totalPriceInt = (int) totalPrice;
					String totalPriceStr = "全程票价 : " + getResources().getString(R.string.unknown);
					if(totalPriceInt != 0){
						totalPriceStr = String.format(
								getResources().getString(R.string.total_price),
								totalPriceInt);
					}
					mTxtBusCarfare.setText(totalPriceStr);
					if (stations != null && stations.size() > 0) {
						mBusLineDetailsItems = new ArrayList<BusLineStationItem>();
						for (int i = 0; i < stations.size(); i++) {
							BusStationItem item = stations.get(i);
							BusLineStationItem detailsItem = new BusLineStationItem();
							// Station numbers start at 1, so the first station of the search
							// result is number 1.
							detailsItem.setStationNum(i + 1);
							LatLonPoint lp = item.getLatLonPoint();
							detailsItem.setLat(lp.getLatitude());
							detailsItem.setLng(lp.getLongitude());
							detailsItem.setStageName(item.getBusStationName());
							detailsItem.setStationId(item.getBusStationId());
							// The line id is set before the notifyStations check so the new row
							// can equal a stored alarm record.
							detailsItem.setBusLineId(mBusLineId);
							mBusLineDetailsItems.add(detailsItem);
							// Rows take the notify flag only from stored records that are still
							// enabled, so alarms persist across visits.
							if(notifyStations != null && notifyStations.contains(detailsItem)){
								for (BusLineStationItem it : notifyStations) {
									if(it.equals(detailsItem)){
										if(it.isNotify()){
											detailsItem.setNotify(true);
										}
									}
								}
							}
						}
						adapter = new BusLineDetailsAdapter(mContext,
								mBusLineDetailsItems, mBusName , mBusLineId , this);
						mBusStages.setAdapter(adapter);
					}
				}
				// A location is requested only when the line has stations, because
				// updateBusPosition walks the rows.
				if(adapter.getCount() > 0)
					bLocationBinder.locate(this);
			} else {
				ToastUtil.longShow(mContext, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.longShow(mContext, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.longShow(mContext, R.string.error_key);
		} else {
			ToastUtil.longShow(mContext, R.string.error_other);
		}
	}
	
	/**
	 * Set by pull-to-refresh so that the next location update ends the refresh animation.
	 */
	private boolean isRefrush = false;
	@Override
	protected void locateStarted() {
		Intent intent = getIntent();
		if(intent != null){
			// The line id comes only from the intent; without it, the empty message replaces the
			// list and no search is made.
			mBusLineId = intent.getExtras().getString("bus_line_id");
		}
		if (!TextUtils.isEmpty(mBusLineId)) {
			// Alarms are loaded before the asynchronous search so that onBusLineSearched can mark
			// stored stations.
			notifyStations = notifyStationOpen.getNotifyStationsById(mBusLineId);
			showProgressDialog(mContext.getResources().getString(
					R.string.loading));
			mBusLineQuery = new BusLineQuery(mBusLineId,
					BusLineQuery.SearchType.BY_LINE_ID, mCurrentCity.getName());
			BusLineSearch busLineSearch = new BusLineSearch(mContext,
					mBusLineQuery);
			busLineSearch.setOnBusLineSearchListener(this);
			busLineSearch.searchBusLineAsyn();
		} else {
			mTxtEmpty_msg.setVisibility(View.VISIBLE);
			mBusStages.setVisibility(View.GONE);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galtatix.yidaobus.BUS_ARRIVED_STATION_ACITON");
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void update(Observable observable,final Object data) {
		// Locating is stopped on every callback, so each locate call produces one round of marker
		// updates.
		bLocationBinder.quiteLocate(BusLineDetailActivity.this);
		if(isRefrush){//站点的刷新
			isRefrush = false;
			// A null result still ends the refresh, but no success toast is shown and the marker
			// does not move.
			if( data != null){
				ToastUtil.shortShow(mContext, "站点刷新成功");
			}
			mBusStages.stopRefresh();
		}
				if (data != null) {
					AMapLocation aLocation = (AMapLocation) data;
					double lat = aLocation.getLatitude();
					double lng = aLocation.getLongitude();
					BusLineStationItem nearest = updateBusPosition(lat, lng);
					// The waiting counts are requested only for the first non-null nearest
					// station; later refreshes move the marker but send no request.
					if(nearest != null && isFristLoad){
						isFristLoad = false;
						String stationName = nearest.getStageName();
						String stationId = nearest.getStationId();
						double latD = nearest.getLat();
						double lngD = nearest.getLng();
						requestWaitingPersons(mBusLineId , mBusName ,stationName, stationId, latD, lngD);
					}
	            	
	            }
	}
	
	/**
	 * 更新公交车的位置
	 * @param lat
	 * @param lng
	 */
	private BusLineStationItem updateBusPosition(double lat, double lng) {
		BusLineStationItem nearestItem = null;
		for (int i = 0; i < mBusLineDetailsItems.size(); i++) {
			BusLineStationItem item = mBusLineDetailsItems.get(i);
			item.setBus(false);
			int distance = (int) DistanceUtil.getDistance(lat, lng , item.getLat(), item.getLng());
			item.setBusDistance(distance);
			if(nearestItem == null){
				nearestItem = item;
			}else{
				if(nearestItem.getBusDistance() > item.getBusDistance()){
					nearestItem = item;
				}
			}
			Logger.d(TAG, item.getStageName() + " : distance : " + distance);
		}
		if(nearestItem != null)
			nearestItem.setBus(true);
		adapter.notifyDataSetChanged();
		return nearestItem;
	}
	

	/**
	 * 得到车站的等车人数
	 * @param busId
	 * @param busName
	 * @param stationName
	 * @param stationId
	 * @param stationLat
	 * @param stationLng
	 */
	private void requestWaitingPersons(final String busId ,final String busName , final String stationName, final String stationId , final double stationLat , final double stationLng){
		if(!NetUtil.isNetAvaliable(mContext)){
			ToastUtil.shortShow(mContext, R.string.no_net);
		}else{
			if(TextUtils.isEmpty(busId) || TextUtils.isEmpty(busName) || TextUtils.isEmpty(stationName)
				|| TextUtils.isEmpty(stationId) || stationLat <= 0 || stationLng <= 0){
				return;
			}
			StringRequest stringRequest = new StringRequest(
					Request.Method.POST, BusConfig.URL_WAITINGERS_IN_STATION_URL,listener, requesterrorListener) {
	
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("client_id", BusConfig.CLENT_ID);
					params.put("client_secret", BusConfig.CLENT_SECRET);
					params.put("bus_line_id", busId);
					params.put("bus_line_name", busName);
					params.put("bus_stop_id", stationId);
					params.put("bus_stop_name", stationName);
					// Coordinates are sent as plain decimal strings made by string concatenation.
					params.put("longitude", stationLng + "");
					params.put("latitude", stationLat + "");
					return params;
				}
	
			};
			// The shared Volley queue is fetched on each request; start is called so the queue is
			// running before the request is processed.
			queue = VolleyTool.getInstance(mContext).getRequestQueue();
			queue.add(stringRequest);
			queue.start();
		}
	}
	
	Response.Listener<String> listener = new Response.Listener<String>() {
		// Expects a JSON object whose ret_code is 200 and whose "result" array holds bus_stop_id
		// and count pairs. Each pair is matched against every row by station id, so one entry can
		// update several rows with the same id. A missing key throws JSONException: counts already
		// applied are kept, but the redraw is skipped.
		public void onResponse(String response) {
			Logger.d(TAG," res" + response);
			if(TextUtils.isEmpty(response)){
				ToastUtil.shortShow(mContext, "获取错误");
				return ;
			}
			try {
				JSONObject res = new JSONObject(response);
				int ret_code = res.getInt("ret_code");
				// Any other ret_code is ignored without a message.
				if(ret_code == 200){
					JSONArray resResult = res.getJSONArray("result");
					if(resResult != null && resResult.length()>0){
						for(int i = 0, length = resResult.length();i < length; i++){
							JSONObject result = resResult.getJSONObject(i);
							String stopId = result.getString("bus_stop_id");
							int persons = result.getInt("count");
							if(mBusLineDetailsItems != null && mBusLineDetailsItems.size() >0){
								for(int j = 0;j < mBusLineDetailsItems.size();j++){
									BusLineStationItem item = mBusLineDetailsItems.get(j);
									String stationId = item.getStationId();
									if(!TextUtils.isEmpty(stopId)){
										if(stopId.equals(stationId)){
											String stationName = item.getStageName();
											Logger.d(TAG, "debug equal stationName : " + stationName);
											item.setWaitingPersonsCount(persons);
										}
									}
								}
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	Response.ErrorListener requesterrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			String errorMsg = error.getMessage();
			Logger.d(TAG, "error : " + errorMsg);
			ToastUtil.shortShow(mContext, "获取错误 : " + error.getMessage());
		}
	};
	
	/*IXListViewListener*/
	XListView.IXListViewListener mIXListViewListener = new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// The flag must be set before locate so that update knows to stop the refresh
			// animation.
			isRefrush = true;
			bLocationBinder.locate(BusLineDetailActivity.this);
		}
		
		@Override
		public void onLoadMore() {
		}
	};
	@Override
	protected void onClickSave() {
		try {
			if(!isSave){
				add2DB(viewBusLineItem);
				isSave = true;
				changeSaveType(isSave,1);
			}else{
				del(viewBusLineItem);
				isSave = false;
				changeSaveType(isSave,1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Takes one helper reference from OpenHelperManager and reuses it on later calls.
	 */
	private DatabaseHelper getHelper() {
		if(databaseHelper == null){
			databaseHelper = OpenHelperManager.getHelper(BusLineDetailActivity.this,DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * 根据条件查询表的内容
	 * 
	 * @param item
	 * @throws SQLException
	 */
	private void query(ViewBusLineItem item) throws SQLException {
		Dao<ViewBusLineItem, Integer> busLineDAO = getHelper().getBusLineDAO();
		
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("busLineId", item.getBusLineId());
		List<ViewBusLineItem> queryForFieldValuesArgs = busLineDAO.queryForFieldValuesArgs(args);
		if(queryForFieldValuesArgs != null && queryForFieldValuesArgs.size()>0){
			viewBusLineItem = queryForFieldValuesArgs.get(0);
			System.out.println("存在");
			isSave = true;
			changeSaveType(true,0);
		}else{
			System.out.println("不存在");
			isSave = false;
			changeSaveType(false,0);
		}
	}
	/**
	 * ORMLite deletes by the entity's id, which is why query swaps in the stored row; null is
	 * ignored.
	 */
	private void del(ViewBusLineItem viewBusLineItem) throws SQLException {
		if(viewBusLineItem != null){
			Dao<ViewBusLineItem, Integer> busLineDAO = getHelper().getBusLineDAO();
			busLineDAO.delete(viewBusLineItem);
		}
	}
	/**
	 * Inserts the item as a new row; ORMLite fills its generated id, so del can later remove it.
	 */
	private void add2DB(ViewBusLineItem viewBusLineItem) throws SQLException {
		if(viewBusLineItem != null){
			Dao<ViewBusLineItem, Integer> busLineDAO = getHelper().getBusLineDAO();
			busLineDAO.create(viewBusLineItem);
		}
	}
	
	

}
