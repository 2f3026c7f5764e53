/*
 * Plans bus routes between two typed places in the selected city, using the AMap search services.
 * A search is a chain of asynchronous steps. searchRoute checks the fields, startSearchResult
 * resolves the start point, endSearchResult resolves the end point, and searchRouteResult asks
 * RouteSearch for plans, which onBusRouteSearched hands to the list adapter. A point comes from
 * one of two places: a device location, when the field holds STRMY, which reaches update with
 * mMode naming the end, or a POI search whose result the user picks in a dialog. A picked point is
 * kept with the text it was picked for, so a later search or mode change looks up only what
 * changed.
 */
package com.galtatix.yidaobus.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.RouteSearchAdapter;
import com.galtatix.yidaobus.selectcity.CityEntry;
import com.galtatix.yidaobus.ui.activity.BusLineActivity;
import com.galtatix.yidaobus.ui.activity.BusRouteStepActivity;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;
import com.galtatix.yidaobus.ui.fragment.base.LocateFragment;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.RouteSearchPoiDialog;
import com.galtatix.yidaobus.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * update receives location results after locate passes this fragment to bLocationBinder.
 */
public class BusRouteFragment extends LocateFragment implements Observer {
	
	/**
	 * Used as both the page number and the page size of every POI query.
	 */
	private static final int PAGE_NUM = 0;
	/**
	 * Field text that stands for the device position: such a field is located instead of searched,
	 * shown in light blue, and sends no input tip request.
	 */
	private static final String STRMY="我的位置";
	
	private AutoCompleteTextView at_start_point;
	private AutoCompleteTextView at_end_point;
	private ImageView iv_reverse;
	private ImageView iv_search;
	
	private TextView tv_more_shortcut;
	private TextView tv_less_ride;
	private TextView tv_less_walk;
	private TextView tv_no_subway;
	
	private XListView mXListView;
	private View emptyView;
	private TextView tv_tip;
	
	private RouteSearch routeSearch;
	private PoiSearch.Query endSearchQuery;
	private PoiSearch.Query startSearchQuery;
	
	private String strStart;
	private String strEnd;
	/**
	 * Texts that startPoint and endPoint were picked for; a point is dropped once its field text
	 * no longer equals these.
	 */
	private String lastStrStart = "";
	private String lastStrEnd = "";
	private LatLonPoint startPoint = null;//导航起点
	private LatLonPoint endPoint=null;//导航终点
	private PoiItem mStartpoiItem = null;
	private PoiItem mEndpoiItem = null;
	/**
	 * These detail items go to the step screen when a plan is chosen; for a located point their
	 * title is the last word of the location description rather than STRMY.
	 */
	private PoiItem mStartPoiItemDet = null;
	private PoiItem mEndPoiItemDet = null;
	
	/**
	 * Which end a pending location fills: 0 is the start and 1 the end; it is -1 before any locate
	 * call.
	 */
	private int mMode = -1;
	private int busMode = 0;//0:推荐模式，2:少换乘，3:少步行，5:不乘坐地铁
	private String mCity;
	private String mCityCode;//城市编码
	private String mLocationCityCode;//定位得到的城市编码
	
	/**
	 * Plans last handed to the adapter; the item click reads the chosen plan from it by position.
	 */
	private List<BusPath> paths;
	private RouteSearchAdapter mRouteSearchAdapter;

	public static BusRouteFragment newInstance(){
		final BusRouteFragment fragment = new BusRouteFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_route, null);
		at_start_point = (AutoCompleteTextView) view.findViewById(R.id.at_start_point);
		at_end_point = (AutoCompleteTextView) view.findViewById(R.id.at_end_point);
		iv_reverse = (ImageView) view.findViewById(R.id.iv_reverse);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		tv_more_shortcut = (TextView) view.findViewById(R.id.tv_more_shortcut);
		tv_less_ride = (TextView) view.findViewById(R.id.tv_less_ride);
		tv_less_walk = (TextView) view.findViewById(R.id.tv_less_walk);
		tv_no_subway = (TextView) view.findViewById(R.id.tv_no_subway);
		mXListView = (XListView) view.findViewById(R.id.listview);
		
		// The empty view becomes the first child of the list's parent, filling it, and stays
		// hidden until showEmptyView.
		emptyView = inflater.inflate(R.layout.empty_view, null);
		tv_tip = (TextView) emptyView.findViewById(R.id.tv_tip);
		emptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) mXListView.getParent();
		parent.addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, since bindEvent registers on routeSearch and the watchers use the
		// input tip objects init makes; bindData runs last so its prefilled text already passes
		// through those watchers.
		init();
		bindEvent();
		bindData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates to this fragment so update is not called after it is destroyed.
		bLocationBinder.quiteLocate(this);
	}
	
	/**
	 * 供activity调用
	 * @param start
	 * @param end
	 */
	public void setStartEnd(String start,String end){
		// Needs the views from onCreateView; setting the text fires the watchers, which color each
		// field and request input tips.
		at_start_point.setText(start);
		at_end_point.setText(end);
	}
	
	private void init() {
		routeSearch = new RouteSearch(getActivity());
		// Read once here. mCity goes into route queries and mCityCode is compared with POI and
		// location city codes, while POI queries and input tips read the current city again at
		// call time.
		mCity = BusApplication.getInstance().getCurrentCity().getName();
		mCityCode = BusApplication.getInstance().getCurrentCity().getTelCode();
		/**
		 * 设置pulltorefreshListView
		 */
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(false);
		mXListView.showFooter();
		
		mStartInputTips = new Inputtips(getActivity(), startInputtipsListener);
        mEndInputTips = new Inputtips(getActivity(), endInputtipsListener);
        
        // Highlights the recommended button to match the initial busMode of 0.
        beBusDefaultMode();
	}

	private void bindData() {
		// The cast requires the host to be BusLineActivity; any other host throws
		// ClassCastException here.
		String start = ((BusLineActivity) getActivity()).getStart();
		String end = ((BusLineActivity) getActivity()).getEnd();
		
		// Without both prefilled ends, the start becomes STRMY only when a location city is known
		// and has the same name as the selected city; the end field then takes focus.
		if(TextUtils.isEmpty(start) || TextUtils.isEmpty(end)){
			CityEntry cityNow = BusApplication.getInstance().getLocationCity();
			if(cityNow != null){
				if (BusApplication.getInstance().getCurrentCity().getName().equals(cityNow.getName())) {
					at_start_point.getEditableText().append(STRMY);
					at_end_point.requestFocus();
				}
			}
		}else{
			at_start_point.setText(start);
			at_end_point.setText(end);
		}
		
		mRouteSearchAdapter = new RouteSearchAdapter(getActivity(), mRouteSearchAdapterOnItemClick);
		mXListView.setAdapter(mRouteSearchAdapter);
	}

	private void bindEvent() {
		routeSearch.setRouteSearchListener(mOnRouteSearchListener);
		
		tv_more_shortcut.setOnClickListener(mOnClickListener);//推荐模式按钮（默认）
		tv_less_ride.setOnClickListener(mOnClickListener);//少换乘模式按钮
		tv_less_walk.setOnClickListener(mOnClickListener);//少步行模式按钮
		tv_no_subway.setOnClickListener(mOnClickListener);//不乘坐地铁模式按钮
		iv_reverse.setOnClickListener(mOnClickListener);//交换起止点按钮
		iv_search.setOnClickListener(mOnClickListener);//查询结果按钮
		/**
		 * 起点，终点输入框监听事件
		 */
		at_start_point.addTextChangedListener(mStartTextWatcher);
		at_end_point.addTextChangedListener(mEndTextWatcher);
		/**
		 * 起点，终点输入框焦点监听事件
		 */
		at_start_point.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		/**
		 * 起点，终点输入框焦点监听事件
		 */
		at_end_point.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}
	
	/**
	 * Colors the field picked by mode (0 start, 1 end) light blue while its trimmed text is
	 * exactly STRMY, and black otherwise; any other mode value changes nothing.
	 */
	private void afterTextChangedFun(Editable s,int mode){
		String trim = s.toString().trim();
		if(STRMY.equals(trim)){
			/**
			 * 我的位置
			 */
			if(mode == 0){
				at_start_point.setTextColor(getResources().getColor(R.color.light_blue));
			}else if(1 == mode){
				at_end_point.setTextColor(getResources().getColor(R.color.light_blue));
			}
		}else{
			if(mode == 0){
				at_start_point.setTextColor(getResources().getColor(R.color.black));
			}else if(1 == mode){
				at_end_point.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.iv_reverse:
				//交换起点终点
				reverse();
				break;
			case R.id.iv_search:
				//开始搜索路径规划方案
				searchRoute();
				break;
			/**
			 * 推荐模式，就是SDK 的默认模式
			 */	
			case R.id.tv_more_shortcut:
				// Each mode button acts only when it changes busMode: it stores the value,
				// highlights its own button and searches again, which happens only when both
				// fields have text.
				if(busMode != 0){
					busMode = 0;
					beBusDefaultMode();
					searchRouteChangeMode();
				}
				break;
			/**
			 * 少乘坐原则
			 */
			case R.id.tv_less_ride:
				if(busMode != 2){
					busMode = 2;
					beBusLeaseChangeMode();
					searchRouteChangeMode();
				}
				break;
			/**
			 * 少步行原则
			 */
			case R.id.tv_less_walk:
				if(busMode != 3){
					busMode = 3;
					beBusLeaseWalkMode();
					searchRouteChangeMode();
				}
				break;
			/**
			 * 不坐地铁原则
			 */
			case R.id.tv_no_subway:
				if(busMode != 5){
					busMode = 5;
					beBusNoSubwayMode();
					searchRouteChangeMode();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void reverse(){
		// Points and detail items are swapped along with the texts so a search after the swap can
		// reuse them without new lookups.
		LatLonPoint tempStartPoint = startPoint;
		LatLonPoint tempEndPoint = endPoint;
		endPoint = tempStartPoint;
		startPoint = tempEndPoint;
		PoiItem tempStartPoiItemDet = mStartPoiItemDet;
		mStartPoiItemDet = mEndPoiItemDet;
		mEndPoiItemDet = tempStartPoiItemDet;
		String strStart = at_start_point.getText().toString().trim();
		String strEnd = at_end_point.getText().toString().trim();
		// When just one field has text, focus moves to that field, which the swap below empties;
		// otherwise the start field gets focus.
		if(!TextUtils.isEmpty(strStart) && TextUtils.isEmpty(strEnd)){
			at_start_point.requestFocus();
			at_start_point.setSelection(strStart.length());
			
		}else if(TextUtils.isEmpty(strStart) && !TextUtils.isEmpty(strEnd)){
			at_end_point.requestFocus();
		}else{
			at_start_point.requestFocus();
		}
		// setText fires the watchers, so both fields get new colors and input tip requests.
		at_start_point.setText(strEnd);//交换起点
		at_end_point.setText(strStart);//交换终点
		// Each field now holds the other's old text, so its cursor is placed using the other
		// text's length.
		at_end_point.setSelection(strStart.length());
		at_start_point.setSelection(strEnd.length());
		// These are swapped with the points, so an end edited since its lookup is looked up again.
		String tempLastStrStart = lastStrStart;
		lastStrStart = lastStrEnd;
		lastStrEnd = tempLastStrStart;
	}
	
	private void searchRoute() {
		// Hides any earlier tip first; nothing is searched if either field is empty or both texts
		// are equal.
		emptyView.setVisibility(View.GONE);
		strStart = at_start_point.getText().toString().trim();
		strEnd = at_end_point.getText().toString().trim();
		if(TextUtils.isEmpty(strStart)){
			ToastUtil.longShow(getActivity(), "请输入起点");
		}else if(TextUtils.isEmpty(strEnd)){
			ToastUtil.longShow(getActivity(), "请输入终点");
		}else if(strStart.equals(strEnd)){
			ToastUtil.longShow(getActivity(), "起点与终点距离很近，您可以步行前往");
		}else{
			startSearchResult();
		}
	}
	
	/**
	 * A mode change searches again only when both fields have text. It reuses the points found
	 * for the texts still in the fields and only looks up the others.
	 */
	private void searchRouteChangeMode() {
		strStart = at_start_point.getText().toString().trim();
		strEnd = at_end_point.getText().toString().trim();
		if(!TextUtils.isEmpty(strStart) && !TextUtils.isEmpty(strEnd)){
			startSearchResult();
		}
	}
	
	/**
	 * 起点查询
	 */
	private void startSearchResult() {
		// A point picked for other text is dropped: a start picked for "A" with the field now
		// showing "B" makes startPoint null and forces a new lookup. A located start leaves
		// lastStrStart unchanged, so unless it already equals STRMY, each search locates again.
		if (!lastStrStart.equals(strStart)) {
			startPoint = null;
		}
		if (startPoint != null) {
			endSearchResult();
		} else {
			// STRMY starts a location with mMode 0, and update continues the chain. Any other text
			// is POI-searched with its bracket part cut off.
			if(STRMY.equals(strStart)){
				showProgressDialog("正在定位当前位置...");
				locate(0);
			}else{
				showProgressDialog("正在获取起点位置...");
				// The query is kept in a field because onPoiSearched tells start replies from end
				// replies by comparing their query with it.
				startSearchQuery = new PoiSearch.Query(getRightBusName(strStart), "", BusApplication.getInstance().getCurrentCity().getCode());
				startSearchQuery.setPageNum(PAGE_NUM);
				startSearchQuery.setPageSize(PAGE_NUM);
				PoiSearch poiSearch = new PoiSearch(getActivity(), startSearchQuery);
				poiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
				poiSearch.searchPOIAsyn();
			}
		}
	}
	
	/**
	 * 终点查询
	 */
	private void endSearchResult(){
		if (!lastStrEnd.equals(strEnd)) {
			endPoint = null;
		}
		if (endPoint != null) {
			// Reached only once startPoint is set, either reused or just resolved, so both ends
			// are known here.
			searchRouteResult(startPoint, endPoint);
		}else{
			if(STRMY.equals(strEnd)){
				showProgressDialog("正在定位当前位置...");
				// Location with mMode 1; update then fills the end and plans the route.
				locate(1);
			}else{
				showProgressDialog("正在获取终点位置...");
				endSearchQuery = new PoiSearch.Query(getRightBusName(strEnd), "", BusApplication.getInstance().getCurrentCity().getCode());
				endSearchQuery.setPageNum(PAGE_NUM);
				endSearchQuery.setPageSize(PAGE_NUM);
				PoiSearch poiSearch = new PoiSearch(getActivity(), endSearchQuery);
				poiSearch.setOnPoiSearchListener(mOnPoiSearchListener);
				poiSearch.searchPOIAsyn();
			}
		}
	}
	
	/**
	 * 开始进行路径规划搜索
	 * @param startPoint
	 * @param endPoint
	 */
	private void searchRouteResult(LatLonPoint startPoint,LatLonPoint endPoint){
		// busMode sets the plan preference; the call returns at once and the plans arrive in
		// onBusRouteSearched.
		showProgressDialog("正在搜索路径规划方案...");
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.BusRouteQuery query=new RouteSearch.BusRouteQuery(fromAndTo,busMode, mCity, 0);
		routeSearch.calculateBusRouteAsyn(query);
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
			// Every reply closes the dialog. Code 0 with plans fills the list, code 0 without
			// plans shows the no-plan tip, 27 shows the network tip, and any other code leaves the
			// screen as it was.
			dissmissProgressDialog();
			if(rCode == 0) {
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					paths = result.getPaths();
					mRouteSearchAdapter.appendToList(paths);
				}else {
					showEmptyView(AbstractAppFragment.ErrorType.Key);
				}     
			} else if (rCode == 27) {
				showEmptyView(AbstractAppFragment.ErrorType.Net);
			}
		}

	};
	
	RouteSearchAdapter.RouteSearchAdapterOnItemClick mRouteSearchAdapterOnItemClick = new RouteSearchAdapter.RouteSearchAdapterOnItemClick() {

		@Override
		public void onItemClick(int position) {
			// Opens the step screen with the chosen plan, both detail items, its position and the
			// current busMode.
			Intent busRouteDetailIntent = BusRouteStepActivity.newIntent(paths.get(position),mStartPoiItemDet,
					mEndPoiItemDet,position,busMode);
			startActivity(busRouteDetailIntent);
		}
		
	};
	
	private void locate(int mode){
		// mMode must be set before the request so update knows which end the result fills.
		mMode = mode;
		bLocationBinder.locate(this);
	}
	
	
	/**
	 * 默认模式的设定
	 */
	private void beBusDefaultMode(){
		// The chosen mode's button gets the blue background and the other three get white; all
		// four setters follow this pattern.
		tv_more_shortcut.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_blue);
		tv_less_ride.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_less_walk.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_no_subway.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
	}
	
	/**
	 * “少乘坐”模式的设定
	 */
	private void beBusLeaseChangeMode(){
		tv_more_shortcut.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_less_ride.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_blue);
		tv_less_walk.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_no_subway.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
	}
	
	/**
	 * “少步行”模式的设定
	 */
	private void beBusLeaseWalkMode(){
		tv_more_shortcut.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_less_ride.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_less_walk.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_blue);
		tv_no_subway.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
	}
	
	/**
	 * 不坐地铁模式的设定
	 */
	private void beBusNoSubwayMode(){
		tv_more_shortcut.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_less_ride.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_less_walk.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_white);
		tv_no_subway.setBackgroundResource(R.drawable.border_top_bottom_right_gray_solid_blue);
	}
	
	/**
	 * 去掉名称中“(”及其后的部分
	 * @param busName
	 * @return
	 */
	private String getRightBusName(String busName){
		String bn;
		// Cuts at the first ASCII "(" only: "Central Station(North)" becomes "Central Station",
		// and text without one is returned unchanged.
		int indexOf = busName.indexOf("(");
		if(indexOf != -1){
			bn = busName.subSequence(0, indexOf).toString();
		}else{
			bn = busName;
		}
		return  bn;
	}

	/**
	 * 定位结果回调，用当前位置作为起点或终点
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Closes the dialog and stops location updates to this fragment before the result is used.
		dissmissProgressDialog();
		bLocationBinder.quiteLocate(this);
		if (data != null) {
			AMapLocation aLocation = (AMapLocation) data;
			String locationTxt = "";
			// The description is split on spaces and its last piece kept, so "A B C" gives "C". An
			// all-space description splits into no pieces and is kept whole; an empty one leaves
			// the text empty.
			String desc = aLocation.getExtras().getString("desc");
			if(!TextUtils.isEmpty(desc)){
				String[] splits = desc.split(" ");
				int len = splits.length;
				if(len > 0){
					locationTxt = splits[len -1];
				}else{
					locationTxt = desc;
				}
			}
			mLocationCityCode = aLocation.getCityCode();
			// A position outside the selected city only shows a message, and the search chain
			// stops there.
			if(!mCityCode.equals(mLocationCityCode)){
				Toast.makeText(getActivity(), R.string.reselect__diffcity_msg, Toast.LENGTH_LONG).show();
			}else{
				LatLonPoint myPoint = new LatLonPoint(aLocation.getLatitude(), aLocation.getLongitude());
				// mMode 0 fills the start and goes on to resolve the end; mMode 1 fills the end
				// and plans the route with the start found earlier.
				if(mMode == 0){
					mStartpoiItem = new PoiItem("", myPoint, STRMY, "");
					mStartPoiItemDet = new PoiItem("", myPoint, locationTxt, "");
					startPoint = myPoint;
					// Puts back the text captured when the search started, which also refreshes
					// the field's color through its watcher.
					at_start_point.setText(strStart);
					at_start_point.setSelection(strStart.length());
					endSearchResult();
				}else if(mMode == 1){
					mEndpoiItem = new PoiItem("", myPoint, STRMY, "");
					mEndPoiItemDet = new PoiItem("", myPoint, locationTxt, "");
					endPoint = myPoint;
					at_end_point.setText(strEnd);
					at_end_point.setSelection(strEnd.length());
					searchRouteResult(startPoint, endPoint);
				}
			}
		}else{
			// A null result shows the location tip.
			showEmptyView(AbstractAppFragment.ErrorType.Location);
		}
	}
	
	private void showEmptyView(AbstractAppFragment.ErrorType type){
		emptyView.setVisibility(View.VISIBLE);
		// The plans of an earlier search would cover the tip.
		mRouteSearchAdapter.appendToList(null);
		switch (type) {
		case Key:
			tv_tip.setText("没有该换乘方案");
			break;
		case Net:
			tv_tip.setText("网络异常");
			break;
		case Location:
			tv_tip.setText("定位异常，请检查手机网络和GPS是否开启");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void locateStarted() {
	}

	@Override
	public void beShow() {
		// Moves focus to the end field once a start is filled in.
		String strStart = at_start_point.getText().toString().trim();
		if(!TextUtils.isEmpty(strStart)){
			at_end_point.requestFocus();
		}
	}
	
	/**
	 * ------------输入提示-------
	 */
	private Inputtips mStartInputTips;
    Inputtips mEndInputTips;
	
	Inputtips.InputtipsListener startInputtipsListener = new Inputtips.InputtipsListener() {
		@Override
		public void onGetInputtips(List<Tip> tipList,int rCode) {
			// Only successful replies replace the field's suggestions, and each one wraps the tip
			// names in a new adapter.
			if (rCode == 0) {
				List<String> listString = new ArrayList<String>();
				for (int i = 0; i < tipList.size(); i++) {
					listString.add(tipList.get(i).getName());
				}
				ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
						BusApplication.getInstance(), android.R.layout.simple_dropdown_item_1line,
						listString);
				at_start_point.setAdapter(aAdapter);
				aAdapter.notifyDataSetChanged();
			}
		}
	};
	
	Inputtips.InputtipsListener endInputtipsListener = new Inputtips.InputtipsListener() {
		@Override
		public void onGetInputtips(List<Tip> tipList, int rCode) {
			if (rCode == 0) {
				List<String> listString = new ArrayList<String>();
				for (int i = 0; i < tipList.size(); i++) {
					listString.add(tipList.get(i).getName());
				}
				ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
						BusApplication.getInstance(), android.R.layout.simple_dropdown_item_1line,
						listString);
				at_end_point.setAdapter(aAdapter);
				aAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * AutoCompleteTextView的两个监听事件
	 */
	TextWatcher mStartTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String newText = s.toString().trim();
			// Every edit except the exact STRMY text asks for suggestions in the current city; a
			// failed request is only printed.
			if(!STRMY.equals(newText)){
				try {
					mStartInputTips.requestInputtips(newText,BusApplication.getInstance().getCurrentCity().getCode());
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Mode 0 tells afterTextChangedFun to color the start field.
			afterTextChangedFun(s, 0);
		}
	};
	
	TextWatcher mEndTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String newText = s.toString().trim();
			if(!STRMY.equals(newText)){
				try {
					mEndInputTips.requestInputtips(newText,BusApplication.getInstance().getCurrentCity().getCode());
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Mode 1 tells afterTextChangedFun to color the end field.
			afterTextChangedFun(s, 1);
		}
	};
	
	PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {
		
		@Override
		public void onPoiSearched(PoiResult poiResult, int rCode) {
			// Every reply closes the dialog. The reply is matched to the start or the end by its
			// query object, and only the first POI's city code is compared with the selected city;
			// a mismatch only shows a message.
			dissmissProgressDialog();
			if (rCode == 0) {
				if (poiResult != null && poiResult.getQuery() != null && poiResult.getPois() != null && poiResult.getPois().size() > 0) {
					if (poiResult.getQuery().equals(startSearchQuery)) {
						List<PoiItem> poiItems = poiResult.getPois();
						if (!mCityCode.equals(poiItems.get(0).getCityCode())) {
							Toast.makeText(getActivity(), R.string.reselect_city_msg, Toast.LENGTH_LONG).show();
						} else {
							RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(getActivity(),poiItems);
							dialog.setTitle("您要找的起点是:");
							dialog.show();
							dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {
								
								@Override
								public void onListItemClick(RouteSearchPoiDialog dialog,PoiItem startpoiItem) {
									// Picking a start stores its point and title and records the
									// title in lastStrStart, so a later search reuses the point.
									// It then resolves the end.
									mStartpoiItem = startpoiItem;
									mStartPoiItemDet = startpoiItem;
									startPoint = mStartpoiItem.getLatLonPoint();
									strStart = startpoiItem.getTitle();
									lastStrStart = strStart;
									at_start_point.setText(strStart);
									at_start_point.setSelection(strStart.length());
									endSearchResult();
								}
							});
						}
					} else if (poiResult.getQuery().equals(endSearchQuery)) {
						List<PoiItem> poiItems = poiResult.getPois();
						if (!mCityCode.equals(poiItems.get(0).getCityCode())) {
							Toast.makeText(getActivity(), R.string.reselect_city_msg, Toast.LENGTH_LONG).show();
						} else {
							RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(getActivity(),poiItems);
							dialog.setTitle("您要找的终点是:");
							dialog.show();
							dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {

								@Override
								public void onListItemClick(
										RouteSearchPoiDialog dialog,PoiItem endpoiItem) {
									// Picking an end stores its point and title in the same way,
									// then plans the route with the start already resolved.
									mEndpoiItem = endpoiItem;
									mEndPoiItemDet = endpoiItem;
									endPoint = mEndpoiItem.getLatLonPoint();
									strEnd = endpoiItem.getTitle();
									lastStrEnd = strEnd;
									at_end_point.setText(strEnd);
									at_end_point.setSelection(strEnd.length());
									searchRouteResult(startPoint, endPoint);
								}
							});
						}
					}
				} else {
					// A successful search with no POIs shows the no-plan tip; code 27 shows the
					// network tip, and any other code only closes the dialog.
					showEmptyView(AbstractAppFragment.ErrorType.Key);
				}
			} else if (rCode == 27) {
				showEmptyView(AbstractAppFragment.ErrorType.Net);
			}
		}
		
		@Override
		public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
		}
	};
}
