/*
 * Lets the user look up bus lines by name and open one on its detail screen. Saved lines are read
 * from the ORMLite table through a DatabaseHelper fetched on first use, and are shown whenever no
 * search results are held. A search button click runs a paged AMap BusLineSearch in the current
 * city: the first page replaces the list, and later pages are appended as the end of the list
 * comes into view. Two lists feed the shared OnBusAdapter, one of stored rows and one of search
 * results; item clicks, deletes and the clear button read from them, and clicks launch
 * BusLineDetailActivity with the line id under BUS_LINE_ID_KEY.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.OnBusAdapter;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.LoadType;
import com.galtatix.yidaobus.model.OnBusLineItem;
import com.galtatix.yidaobus.model.ViewBusLineItem;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseFragmentActivity;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**=========================================================
 * 类说明：    公交 - 我要乘车的 页面
 * =========================================================
 */
public class OnBusFragment extends AbstractAppFragment {
	
	private EditText et_bus;
	
	private Button bt_search;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	private OnBusAdapter mOnBusAdapter;
	
	/**
	 * Tip panel shown in place of results when a search fails or finds nothing; hidden again at
	 * the start of every search.
	 */
	private View emptyView;
	
	private TextView tv_tip;
	
	/**
	 * Rows read from the local table; replaced as a whole by queryAllFromDB and indexed by adapter
	 * position in delOnclick and itemOnclick.
	 */
	private List<OnBusLineItem> mViewBusLineItem=new ArrayList<OnBusLineItem>();
	
	/**
	 * Search results gathered across pages: reset by a new search and extended by each load-more
	 * page. While it is non-empty, onResume does not reload the stored rows.
	 */
	private List<OnBusLineItem> mNetViewBusLineItem=new ArrayList<OnBusLineItem>();
	
	/**
	 * Query text of the last accepted search; load-more reuses it, so later pages match the first
	 * even if the box was edited since.
	 */
	private String mBusName;
	
	/**
	 * Zero-based index of the last page received; it moves forward only when a load-more response
	 * brings lines.
	 */
	private int mCurrentPageNum=0;
	
	/**
	 * Total page count reported by the last first-page search; load-more stops once the next index
	 * reaches it.
	 */
	private int mMaxPageNum = 0;
	
	private static final int PAGE_NUM=10;
	
	private static final int PAGE_START=0;
	
	private boolean shouldRequeryDB=false;
	
	public static final String BUS_LINE_ID_KEY = "bus_line_id";
	
	private DatabaseHelper databaseHelper = null; 
		
	public static OnBusFragment newInstance() {
		final OnBusFragment fragment = new OnBusFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init and bindEvent rely on the views built in onCreateView, and bindEvent also needs
		// getView() to be non-null, which holds by this callback.
		super.onActivityCreated(savedInstanceState);
		// 初始化
		init();
		// 事件绑定
		bindEvent();
	}

	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// 软键盘显示
		if (getActivity() != null && !hidden) {
			// Runs only when the fragment becomes visible while still attached, giving focus and
			// the keyboard back to the search box.
			et_bus.requestFocus();
			((BaseFragmentActivity) getActivity()).showSoftInput(et_bus);
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.on_bus_fragment_lines, null);
		
		et_bus=(EditText) view.findViewById(R.id.et_bus);
		bt_search=(Button) view.findViewById(R.id.bt_search);
		mPullToRefreshListView=(PullToRefreshListView) view.findViewById(R.id.listview);
		// Single choice applies while stored rows are shown; a successful first-page search
		// switches it to none.
		mPullToRefreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		emptyView=inflater.inflate(R.layout.empty_view, null);
		tv_tip=(TextView) emptyView.findViewById(R.id.tv_tip);
		emptyView.setVisibility(View.GONE);
		
		// The empty view is inserted as the first child of the list's parent, filling it, and
		// stays gone until showEmptyView.
		ViewGroup parent=(ViewGroup) mPullToRefreshListView.getParent();
		parent.addView(emptyView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		
		return view;
	}
	
	
	@Override
	public void onResume() {
		// Stored rows are reloaded on each resume unless search results are present, since loading
		// them would replace those results.
		super.onResume();
		// 没有网络搜索结果时显示数据库中的记录
		if (mNetViewBusLineItem != null && mNetViewBusLineItem.size() > 0) {

		} else {
			// 从数据库中得到数据
			queryAllFromDB();
		}
		
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		destoryProgressDialog();
		// Released only if getHelper acquired it, which keeps OpenHelperManager's get and release
		// calls paired.
		if (databaseHelper != null) {  
			OpenHelperManager.releaseHelper();  
			databaseHelper = null;  
		}
	}


	/**
	 * 初始化列表及适配器
	 * 
	 */
	private void init(){
		// 隐藏下拉刷新头部
		mPullToRefreshListView.showHeader(false);
		// The callback receives the row clicks, dismissals and deletes raised inside the adapter's
		// rows.
		mOnBusAdapter=new OnBusAdapter(getActivity(),mPullToRefreshListView,callBack);
		mPullToRefreshListView.setAdapter(mOnBusAdapter);
	}
	
	
	
	/**
	 * 加载相关事件
	 * 
	 */
	private void bindEvent(){
		bt_search.setOnClickListener(mOnClickListener);
		// The clear-history control lies outside the list in the fragment layout, so it is looked
		// up from the root view.
		getView().findViewById(R.id.iv_clear_history).setOnClickListener(mOnClickListener);
		mPullToRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mPullToRefreshListView.setOnItemClickListener(mOnItemClickListener);
		et_bus.addTextChangedListener(mTextWatcher);
		
	}
	
	
	TextWatcher mTextWatcher=new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		
		public void afterTextChanged(Editable s) {

			String name = s.toString().trim();
			if (TextUtils.isEmpty(name)) {
				if (shouldRequeryDB) {
					shouldRequeryDB = false;

				}
			}
		}
	};


	/**
	 * 下拉刷新事件
	 * 
	 */
	PullToRefreshListView.OnRefreshListener mOnRefreshListener=new PullToRefreshListView.OnRefreshListener() {
		public void onRefresh() {
			// Refresh completes at once and reloads nothing; the header is hidden in init anyway.
			mPullToRefreshListView.onRefreshComplete();
		}
	};



	/**
	 * ListView中Item点击事件
	 * 
	 */
	AdapterView.OnItemClickListener mOnItemClickListener =new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// 公交线路详情
			Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);
			// The click position is lowered by one before indexing the adapter, and the item is
			// cast to ViewBusLineItem to read its line id.
			intent.putExtra(BUS_LINE_ID_KEY, ((ViewBusLineItem) mOnBusAdapter.getItem(position-1)).getBusLineId());
			startActivity(intent);
			
		}
	};
	
	
	
	/**
	 * 上拉加载更多事件
	 * 
	 */
	PullToRefreshListView.OnLastItemVisibleListener mOnLastItemVisibleListener=new PullToRefreshListView.OnLastItemVisibleListener() {
		public void onLastItemVisible() {
			
			// The next page to request is one past the last loaded page; since pages start at
			// PAGE_START (0), a result with 3 pages allows pages 1 and 2 here, and page 3 stops
			// loading.
			int nextPageNum = mCurrentPageNum+1;
			if (nextPageNum >= mMaxPageNum) {
				mPullToRefreshListView.stopLoadMore();
			} else {
				// Passes the saved query, not the current text; mCurrentPageNum is left unchanged
				// until the page arrives.
				searchBusLine(nextPageNum, mBusName, LoadType.MORE);
			}
		}
	};
	
	
	


	/**
	 * 实现点击功能
	 * 
	 */
	View.OnClickListener mOnClickListener=new View.OnClickListener() {
		public void onClick(View v) {

			int viewId = v.getId();
			switch (viewId) {

			case R.id.bt_search: {
				// 网络查询
				mBusName = et_bus.getText().toString().trim();
				// A blank or whitespace-only query shows a toast and sends no request.
				if (TextUtils.isEmpty(mBusName)) {
					ToastUtil.shortShow(getActivity(), R.string.query_content_msg);
				} else {
					((BaseFragmentActivity) getActivity()).hideSoftInput(et_bus);
					// 从第一页开始
					mCurrentPageNum = PAGE_START;
					searchBusLine(mCurrentPageNum, mBusName, LoadType.LOAD);
				}
			}
				break;

			case R.id.iv_clear_history:
				// 清除事件
				clearAllDataFromDB();
				break;

			default:
				break;
			}
		}
	};
	

	
	/**
	 * 开启线程进行搜索
	 * 
	 */
	private void searchBusLine(final int pageNumber, String busName,final LoadType loadType) {
		
		emptyView.setVisibility(View.GONE);
		// 每次搜索之前先清空
		if (loadType == LoadType.LOAD) {
			// A first-page search empties the result list and pushes it to the adapter, so old
			// rows vanish while the dialog shows.
			mNetViewBusLineItem.clear();
			mOnBusAdapter.appendToList(mNetViewBusLineItem, false);
			shouldRequeryDB = true;
			// 在加载数据的时候弹出该对话框
			showProgressDialog();
		}
		
		// Searches by line name within the current city, identified by its telephone code, asking
		// for PAGE_NUM lines per page.
		BusLineQuery busLineQuery = new BusLineQuery(busName, BusLineQuery.SearchType.BY_LINE_NAME, BusApplication.getInstance().getCurrentCity().getTelCode());
		busLineQuery.setPageSize(PAGE_NUM);
		busLineQuery.setPageNumber(pageNumber);
		BusLineSearch busLineSearch = new BusLineSearch(getActivity(), busLineQuery);
		busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {

			public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
				
				// Dispatches on the loadType captured when the request was made: LOAD replaces
				// results and closes the dialog, MORE appends.
				switch (loadType) {
				case LOAD:
					// rCode 0 is success, 27 is shown as a network error, and any other code is
					// shown as no such line.
					if (rCode == 0) {
						if (busLineResult != null && busLineResult.getQuery() != null) {
							// 检索的结果
							if (busLineResult.getPageCount() > 0 && busLineResult.getBusLines() != null
									&& busLineResult.getBusLines().size() > 0) {
								List<BusLineItem> busLinesItem = busLineResult.getBusLines();
								
								// The first page replaces the result list object rather than
								// adding to it.
								mNetViewBusLineItem=getViewBusLineItems(busLinesItem);
								// 总页数
								mMaxPageNum=busLineResult.getPageCount();
								// Example: a page count of 1 hides the footer, so load-more never
								// fires; a count of 3 shows it and allows pages 1 and 2.
								if(mMaxPageNum>1){
									// 打开加载更多
									mPullToRefreshListView.showFooter(true);
								}else{
									// 不加载更多 
									mPullToRefreshListView.showFooter(false);
								}
								// 取消listView条目的选择模式
								mPullToRefreshListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
								// 将公交item添加到Adapter
								mOnBusAdapter.appendToList(mNetViewBusLineItem, false);
								dissmissProgressDialog();
								
							} else {
								dissmissProgressDialog();
								showEmptyView(ErrorType.Key);
							}
						}else {
							dissmissProgressDialog();
							showEmptyView(ErrorType.Key);
						}
					}else if(rCode==27){
						dissmissProgressDialog();
						showEmptyView(ErrorType.Net);
					}else {
						dissmissProgressDialog();
						showEmptyView(ErrorType.Key);
					}
					
					break;
				case MORE:
					if (rCode == 0) {
						if (busLineResult != null && busLineResult.getQuery() != null) {
							// 检索的结果
							if (busLineResult.getPageCount() > 0 && busLineResult.getBusLines() != null
									&& busLineResult.getBusLines().size() > 0) {
								List<BusLineItem> busLinesItem = busLineResult.getBusLines();
								// The new page is added to the gathered list, and the whole list
								// is handed to the adapter again.
								mNetViewBusLineItem.addAll(getViewBusLineItems(busLinesItem));
								// The page index moves forward only here, after a non-empty page,
								// so an empty or failed page leaves it where it was.
								mCurrentPageNum = mCurrentPageNum + 1;
								mOnBusAdapter.appendToList(mNetViewBusLineItem,false);
							} else {
								// An empty page or a missing query ends load-more.
								mPullToRefreshListView.stopLoadMore();
							}
						}else {
							mPullToRefreshListView.stopLoadMore();
						}
					}else if(rCode==27){
						dissmissProgressDialog();
						showEmptyView(ErrorType.Net);
					}

					break;
				default:
					break;
				}
			}
			
		});
		
		// The request runs asynchronously, and its result arrives through the listener above.
		busLineSearch.searchBusLineAsyn();
		
	}
	
	
	
	/**
	 * 将搜索得到的公交数据转换可展示数据
	 * 
	 */
	private List<OnBusLineItem> getViewBusLineItems(List<BusLineItem> busLinesItem){
		// Returns null, not an empty list, for null or empty input; both callers pass only
		// non-empty lists.
		List<OnBusLineItem> viewBusLineItems =null;
		if (busLinesItem != null && busLinesItem.size() > 0) {
			viewBusLineItems =new ArrayList<OnBusLineItem>();
			for (BusLineItem busLineItem : busLinesItem) {
				// Each row is stamped with the current city's name at conversion time.
				OnBusLineItem viewBusLineItem = new OnBusLineItem(busLineItem, 
						BusApplication.getInstance().getCurrentCity().getName());
				viewBusLineItems.add(viewBusLineItem);
			}
		}
		
		return viewBusLineItems;
	} 
	
	
	
	DropBaseAdapter.DropBaseAdapterCallBack callBack=new DropBaseAdapter.DropBaseAdapterCallBack() {
		public void itemOnclick(int position) {
			OnBusLineItem item=null;
			// When the adapter reports isDel() the row comes from the stored lines, otherwise from
			// the search results; here position indexes that list with no offset.
			if (mOnBusAdapter.isDel()) {
				item=mViewBusLineItem.get(position);
			}else {
				item=mNetViewBusLineItem.get(position);
			}
			// 公交线路详情
			Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);
			intent.putExtra(BUS_LINE_ID_KEY, item.getBusLineId());
			startActivity(intent);
			
		}
		public void dissmis(int position) {
			mPullToRefreshListView.setItemChecked(position, false);
			mOnBusAdapter.notifyDataSetChanged();
		}
		public void delOnclick(int position) {
			// Does nothing when no stored rows are loaded; otherwise the row is removed from the
			// table first, then from the list at the same position.
			if (null!=mViewBusLineItem&&mViewBusLineItem.size()>0) {
				OnBusLineItem item=mViewBusLineItem.get(position);
				delInTable(item);
				mViewBusLineItem.remove(position);
				mOnBusAdapter.notifyDataSetChanged();
				showEmptyView(ErrorType.Key);
			}
			  
		}
	};
	
	
	// == 数据处理 ===
	
	/**
	 * 查询数据库所有数据
	 * 
	 */
	private void queryAllFromDB(){
		try {
			// 获取数据库操作类
			Dao<OnBusLineItem, Integer> busLineDAO=getHelper().getOnBusLineDao();
			List<OnBusLineItem> queryForAll = busLineDAO.queryForAll();

			if (queryForAll != null) {
				// The DAO's list becomes the backing list, so later deletes and clears act on it.
				mViewBusLineItem = queryForAll;
				mOnBusAdapter.appendToList(mViewBusLineItem,true);
				if (queryForAll.size()>0) {
					((BaseFragmentActivity) getActivity()).hideSoftInput(et_bus);
				}
				// Stored rows are not paged, so load-more is hidden.
				mPullToRefreshListView.showFooter(false);
			}else {
				showEmptyView(ErrorType.Key);
			}
		} catch (SQLException e) {
			// A database error is only logged, and the list keeps what it already showed.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 取得OrmLite提供的帮助类
	 * 
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {  
	        // Acquired on first use and kept until onDestroy releases it.
	        databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);  
	    }  
	    return databaseHelper;  
	}
	
	
	
	/**
	 * 删除数据库的中对应的公交线路
	 * 
	 */
	private void delInTable(OnBusLineItem item){
		try {
			Dao<OnBusLineItem, Integer> dao = getHelper().getOnBusLineDao();
			// Errors are only logged, and delOnclick still removes the row from the list
			// afterwards.
			dao.delete(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 显示空页面
	 * 
	 */
	private void showEmptyView(ErrorType errorType){
		emptyView.setVisibility(View.VISIBLE);
		switch (errorType) {
		case Key:
			tv_tip.setText("没有该公交线路信息");
			break;
		case Net:
			tv_tip.setText("网络异常");
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 从数据库中清除所有数据
	 * 
	 */
	private void clearAllDataFromDB() {
		try {
			// 清除数据库中的所有数据
			getHelper().clearTable(OnBusLineItem.class);
			mViewBusLineItem.clear();
			mOnBusAdapter.appendToList(mViewBusLineItem,true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void beShow() {
		
	}
	
}
