/*
 * A bus-line lookup screen built on the AMap search and location services. onCreate starts
 * location updates, which fill cityCode and the start field, and a 12-second timeout stops them if
 * no fix has arrived. Every edit in the line-name box runs searchLine, which queries by line name.
 * Tapping a listed line queries by line id. Both queries report to onBusLineSearched, which keeps
 * a result only if its query equals the latest busLineQuery. A result from the id query opens
 * BuslineItmeActivity with the line's stops, number, bracketed text, service hours and fare. The
 * remaining buttons swap the two address fields or switch which panel is visible.
 */
package com.galtatix.yidaobus.busline;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.BusLineAdapter;
import com.galtatix.yidaobus.adapter.HistoryAdapter;
import com.galtatix.yidaobus.utils.HistoryEntity;
import com.galtatix.yidaobus.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BuslineActivity extends ActBaseActivity implements
		BusLineSearch.OnBusLineSearchListener, View.OnClickListener, AMapLocationListener,
		Runnable {

	private EditText et_start;
	private EditText et_end;

	private Button btn_change;
	private Button btn_search;

	private Button btn_quicksearch;
	private Button btn_Littlechangesearch;
	private Button btn_Littlewalksearch;
	private Button btn_nosubwaysearch;
	private TextView selfhelpcustomerservice;
	private TextView hotline_live;
	private EditText searchName;
	private ArrayList<String> stringsss;
	private BusLineAdapter busLineAdapter;
	private ListView listView;
	private ListView listViewoder;

	private LinearLayout buscheage;
	private LinearLayout busline;
	private LinearLayout ll_way;
	private LinearLayout historylist;
	private ProgressDialog progDialog = null; // 搜索时进度条
	private BusLineResult busLineResult;
	private BusLineQuery busLineQuery;
	private String search; // 公交线路名字
	private int currentpage = 0;// 公交搜索页数
	private BusLineSearch busLineSearch;
	private List<BusLineItem> lineItems = null; // 公交结果列表
	private String cityCode = "";
	private List<BusStationItem> items = new ArrayList<BusStationItem>();
	private AMapLocation aMapLocation; // 保存高德定位返回结果
	private Context mContext;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Created on the main thread; this activity's run() is posted on it as the location timeout.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busline_activity);
		mContext = this;
		init();
		aMapLocManager = LocationManagerProxy.getInstance(BuslineActivity.this);
		// The arguments follow the platform LocationManager order: provider, minimum interval in
		// ms (2000) and minimum distance in metres (10).
		aMapLocManager.requestLocationUpdates(
				"lbs", 2000, 10, this);
		// run() fires once after 12000 ms and stops location only if no fix has been stored by
		// then.
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
	}

	private void init() {
		et_start = (EditText) findViewById(R.id.et_start);
		et_end = (EditText) findViewById(R.id.et_end);
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_search = (Button) findViewById(R.id.btn_search);

		btn_quicksearch = (Button) findViewById(R.id.btn_quicksearch);
		btn_Littlechangesearch = (Button) findViewById(R.id.btn_Littlechangesearch);
		btn_Littlewalksearch = (Button) findViewById(R.id.btn_Littlewalksearch);
		btn_nosubwaysearch = (Button) findViewById(R.id.btn_nosubwaysearch);

		btn_change.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		selfhelpcustomerservice = (TextView) findViewById(R.id.selfhelpcustomerservice);
		hotline_live = (TextView) findViewById(R.id.hotline_live);
		ll_way = (LinearLayout) findViewById(R.id.way);
		selfhelpcustomerservice.setOnClickListener(this);
		hotline_live.setOnClickListener(this);

		busline = (LinearLayout) findViewById(R.id.busline);
		buscheage = (LinearLayout) findViewById(R.id.buscheage);
		busline.setVisibility(View.VISIBLE);
		buscheage.setVisibility(View.GONE);
		listViewoder = (ListView) findViewById(R.id.listoder);
		listView = (ListView) findViewById(R.id.listviewlist);
		listViewoder.setCacheColorHint(0);
		listView.setCacheColorHint(0);

		historylist = (LinearLayout) findViewById(R.id.historylist);
		historylist.setVisibility(View.VISIBLE);
		// This dialog is dismissed by LoadBindData.onPostExecute.
		showProgressDialog();
		initTitle();
		searchName = (EditText) findViewById(R.id.busname);
		searchName.addTextChangedListener(new TextWatcher_Num());
		new LoadBindData().execute();
	}

	/**
	 * 开始进行公交路线查询
	 */
	public void searchLine() {
		// Every new search starts again from page 0, and only that first page of 10 lines is
		// requested.
		currentpage = 0;
		search = searchName.getText().toString().trim();// 获取输入的公交搜索公交名字
		// cityCode is replaced on every search, and the later id query reuses this same value.
		cityCode = returnCode();
		// Empty or all-space input sends no query and shows no dialog.
		if (!"".equals(search)) {
			showProgressDialog();// 显示进度框

			// Kept in a field so onBusLineSearched can ignore replies to older queries; each
			// keystroke replaces it.
			busLineQuery = new BusLineQuery(search,
					BusLineQuery.SearchType.BY_LINE_NAME, cityCode);
			busLineQuery.setPageSize(10);// 设置每页返回多少条数据
			busLineQuery.setPageNumber(currentpage);// 设置查询第几页，第一页从0开始

			busLineSearch = new BusLineSearch(this, busLineQuery);// 设置条件
			busLineSearch.setOnBusLineSearchListener(this);// 设置查询结果的监听
			busLineSearch.searchBusLineAsyn();// 异步查询公交线路名称
		}
	}

	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		// One dialog instance is reused for every search and only reconfigured here.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索:\n");
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onBusLineSearched(BusLineResult result, int rCode) {
		// The dialog is hidden whatever the outcome, including errors and stale results.
		dissmissProgressDialog();// 隐藏对话框
		// 0 is success; 27 and 32 get network and key error toasts, and any other code gets a
		// generic one.
		if (rCode == 0) {// 返回成功
			if (result != null && result.getQuery() != null) {// 公交线路搜索结果
				// A reply whose query is no longer the current busLineQuery is dropped without a
				// message.
				if (result.getQuery().equals(busLineQuery)) {// 是否是同一条
					if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_NAME) {// 按照公交路线来搜索
						if (result.getPageCount() > 0
								&& result.getBusLines() != null
								&& result.getBusLines().size() > 0) {
							busLineResult = result;
							lineItems = result.getBusLines();// 取得搜索到的路线数据
							busLineAdapter = new BusLineAdapter<BusLineItem>(
									getApplicationContext(), lineItems);
							listView.setAdapter(busLineAdapter);// 数据绑定到列表
							busLineAdapter.notifyDataSetChanged();
							// The listener is replaced on each name result and reads lineItems at
							// click time, with arg2 as the tapped row index.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									progDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progDialog.setIndeterminate(false);
									progDialog.setCancelable(true);
									progDialog.setMessage("正在搜索:\n");
									progDialog.show();
									Log.e("CW521", lineItems.size() + "");
									String ids = lineItems.get(arg2)
											.getBusLineId();

									// Replacing busLineQuery here means a late reply to the
									// earlier name query now fails the equality check.
									busLineQuery = new BusLineQuery(ids,
											BusLineQuery.SearchType.BY_LINE_ID, cityCode);
									BusLineSearch busLineSearch = new BusLineSearch(
											BuslineActivity.this, busLineQuery);// 设置条件
									busLineSearch
											.setOnBusLineSearchListener(BuslineActivity.this);// 设置查询结果的监听
									busLineSearch.searchBusLineAsyn();// 按线路id异步查询公交线路
								}

							});
						} else {
							ToastUtil.longShow(BuslineActivity.this,
									R.string.no_result);
						}
					}
					// 通过公交线路id查询
					else if (result.getQuery().getCategory() == BusLineQuery.SearchType.BY_LINE_ID) {
						busLineResult = result;
						List<BusLineItem> busLineItems = result.getBusLines();
						// One detail screen is started for each returned line whose name lacks
						// "(地铁站)", so several lines can open several screens.
						for (BusLineItem item : busLineItems) {
							String nameString = item.getBusLineName();
							String busnum;
							String busms;
							String bustime;
							// A name like "xx(yy)" gives "xx" and "yy"; without "(" the whole name is the
							// number and the part in parentheses is empty.
							int open = nameString.indexOf("(");
							int close = nameString.indexOf(")");
							busnum = open == -1 ? nameString : nameString.substring(0, open);
							// If ")" is missing or comes before "(", close is less than open and
							// busms is empty; e.g. "12(A--B)" gives open 2, close 7, busnum "12"
							// and busms "A--B".
							busms = close < open || open == -1 ? "" : nameString.substring(open+1, close);
							// HH is the 24-hour clock, so a first bus at 5:30 pm gives "17:30",
							// and bustime reads like "06:00-17:30".
							String FirstBusTime = new SimpleDateFormat("HH:mm").format(item.getFirstBusTime());
							String LastBusTime = new SimpleDateFormat("HH:mm").format(item.getLastBusTime());
							bustime = FirstBusTime+"-"+LastBusTime;
							if (nameString.indexOf("(地铁站)") == -1) {
								List<BusStationItem> busStationItems = item
										.getBusStations();
								// 只保留当前线路的站点
								items.clear();
								for (BusStationItem line : busStationItems) {
									items.add(line);
								}
								
								stringsss = new ArrayList<String>();
								for (int i = 0; i < items.size(); i++) {
									stringsss.add(items.get(i)
											.getBusStationName());// 公交站点名字
								}
								HistoryEntity hyey = new HistoryEntity();
								String id = UUID.randomUUID().toString();
								hyey.setId(id);
								hyey.setHycontent(nameString);
								progDialog.dismiss();
								Intent intent = new Intent(this,BuslineItmeActivity.class);
								// These keys are the ones BuslineItmeActivity reads back.
								intent.putExtra("list", stringsss);										
								intent.putExtra("busnum", busnum);
								intent.putExtra("busms", busms);
								intent.putExtra("bustime", bustime);
								// The cast truncates the fare; e.g. 1.5 becomes 1 before it fills
								// the total_price string.
								intent.putExtra("busprice", getString(R.string.total_price, (int) item.getTotalPrice()));
								startActivity(intent);
							}
						}
					} else {
						ToastUtil.longShow(BuslineActivity.this,
								R.string.no_result);
					}
				}
			}
		} else if (rCode == 27) {
			ToastUtil.longShow(BuslineActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.longShow(BuslineActivity.this, R.string.error_key);
		} else {
			ToastUtil.longShow(BuslineActivity.this, R.string.error_other);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_change:
			// The end text is saved first because the next line overwrites it.
			String temp = et_end.getText().toString();
			et_end.setText(et_start.getText().toString());
			et_start.setText(temp);
			break;
		case R.id.btn_search:
			// The search and hotline buttons both show buscheage, and the self-help button shows
			// busline.
			ll_way.setBackgroundResource(R.drawable.message_way1_background);
			busline.setVisibility(View.GONE);
			buscheage.setVisibility(View.VISIBLE);

			break;
		case R.id.selfhelpcustomerservice:
			ll_way.setBackgroundResource(R.drawable.message_way2_background);
			busline.setVisibility(View.VISIBLE);
			buscheage.setVisibility(View.GONE);
			break;
		case R.id.hotline_live:
			ll_way.setBackgroundResource(R.drawable.message_way1_background);
			busline.setVisibility(View.GONE);
			buscheage.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location requests are removed on every pause.
		stopLocation();// 销毁掉定位
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Nulling the field makes a second call, from run or onPause, find null and skip the
		// removal.
		aMapLocManager = null;
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix leaves aMapLocation null, so the 12-second timeout still stops location.
		if (location != null) {
			this.aMapLocation = location;// 判断超时机制
			String locationdesc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				// Bundle.getString returns null for a missing key, so cityCode can become null
				// here until searchLine replaces it.
				cityCode = locBundle.getString("citycode");
				locationdesc = locBundle.getString("desc");
			}

			// The description is "省 市 区 地点"; its last part fills the start field.
			if (locationdesc != null && locationdesc.length() > 0) {
				// With no space, lastIndexOf gives -1 and the substring starts at 0, so the whole
				// description is used.
				String str = locationdesc.substring(locationdesc.lastIndexOf(' ') + 1);
				et_start.setText(str);
			}

		}
	}

	@Override
	public void run() {
		if (aMapLocation == null) {
			stopLocation();// 销毁掉定位
		}
	}

	public class LoadBindData extends AsyncTask<Integer, Integer, Integer> {
		private ArrayList<String> list;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			dissmissProgressDialog();
			// doInBackground always returns 0, so this branch always runs and the history adapter
			// is always set.
			if (result == 0) {
				HistoryAdapter ha = new HistoryAdapter(BuslineActivity.this,
						list);
				listViewoder.setAdapter(ha);
			}
		}
		@Override
		protected Integer doInBackground(Integer... params) {

			return 0;
		}
	}

	class TextWatcher_Num implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change, down to a single typed character, hides the history list, shows the
			// results list and sends a new name query.
			listViewoder.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			searchLine();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
