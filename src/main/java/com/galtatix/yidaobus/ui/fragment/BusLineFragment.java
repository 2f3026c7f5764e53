/*
 * Searches bus lines by name in the current city through the AMap BusLineSearch service, ten lines
 * to a page, and loads the next page when the last row comes into view. When no search results are
 * held, the list shows a history of opened lines kept in an ORMLite table. Tapping a row saves it
 * to that history once per line id and opens BusLineDetailActivity. The delete action removes a
 * row from the table and from the list. One adapter shows both lists: appendToList is called with
 * true for history and false for search results. Clearing the search box after a search brings the
 * history back.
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
import com.galtatix.yidaobus.adapter.BusLineSearchAdapter;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;
import com.galtatix.yidaobus.model.LoadType;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseFragmentActivity;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.PullToRefreshListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusLineFragment extends AbstractAppFragment {
	private EditText et_bus;
	private Button bt_search;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * History rows loaded from the database; delete positions index into this list.
	 */
	private List<HistoryViewBusLineItem> mViewBusLineItem = new ArrayList<HistoryViewBusLineItem>();
	/**
	 * Search results collected across all loaded pages.
	 */
	private List<HistoryViewBusLineItem> mNetViewBusLineItem = new ArrayList<HistoryViewBusLineItem>();
	private BusLineSearchAdapter mBusLineSearchAdapter;
	private static final int PAGE_START = 0;
	private static final int PAGE_NUM = 10;
	/**
	 * Zero-based index of the last page loaded; mMaxPageNum is the page count reported by the
	 * first page of the current search.
	 */
	private int mCurrentPageNum = 0; 
	private int mMaxPageNum = 0;
	private String mBusName;
	private View emptyView;
	/**
	 * Set when a new search starts, so that emptying the box reloads history only once for each
	 * search.
	 */
	private boolean shouldRequeryDB = false;
	public static final String BUS_LINE_ID_KEY = "bus_line_id";
	public static BusLineFragment newInstance(){
		BusLineFragment fragment = new BusLineFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lines, null);
		et_bus = (EditText) view.findViewById(R.id.et_bus);
		bt_search = (Button) view.findViewById(R.id.bt_search);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mPullToRefreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The empty view is placed at index 0 of the list's parent, under the list, and is shown
		// only for an empty result or an error.
		emptyView = inflater.inflate(R.layout.empty_view, null);
		tv_tip = (TextView) emptyView.findViewById(R.id.tv_tip);
		emptyView.setVisibility(View.GONE);
		ViewGroup vg = (ViewGroup) mPullToRefreshListView.getParent();
		vg.addView(emptyView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		bindEvent();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (getActivity() != null && !hidden) {
			et_bus.requestFocus();
			((BaseFragmentActivity) getActivity()).showSoftInput(et_bus);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// History is loaded only when there are no search results, so coming back from the detail
		// screen keeps the search list.
		if(mNetViewBusLineItem == null || mNetViewBusLineItem.size() <=0)
			queryAllFromDB();
			
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		destoryProgressDialog();
		// Pairs with the OpenHelperManager.getHelper call in getHelper; the helper is released
		// only if this fragment actually took one.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		mBusLineSearchAdapter.destoryPop();
	}
	
	private void init() {
		mPullToRefreshListView.showHeader(false);
		mBusLineSearchAdapter = new BusLineSearchAdapter(getActivity(), mPullToRefreshListView, mcall);
		mPullToRefreshListView.setAdapter(mBusLineSearchAdapter);
	}
	
	private void bindEvent() {
		bt_search.setOnClickListener(mOnClickListener);
		mPullToRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
		et_bus.addTextChangedListener(mTextWatcher);
	}
	
	
	DropBaseAdapter.DropBaseAdapterCallBack mcall = new DropBaseAdapter.DropBaseAdapterCallBack() {
		@Override
		public void itemOnclick(int position) {
			HistoryViewBusLineItem item = (HistoryViewBusLineItem) mBusLineSearchAdapter.getItem(position);
			try {
				// A failed insert is only printed; the detail screen still opens.
				add2DB(item);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);
			intent.putExtra(BusLineFragment.BUS_LINE_ID_KEY, item.getBusLineId());
			startActivity(intent);
		}
		
		@Override
		public void dissmis(int position) {
			mPullToRefreshListView.setItemChecked(position, false);
			mBusLineSearchAdapter.notifyDataSetChanged();
		}

		@Override
		public void delOnclick(int position) {
			// The adapter position is also used as the index into mViewBusLineItem. Only -1, which
			// delFormDb returns when the DAO throws, counts as failure.
			int result = delFormDb((HistoryViewBusLineItem) mBusLineSearchAdapter.getItem(position));
			if(result!=-1) {
				mViewBusLineItem.remove(position);
				mBusLineSearchAdapter.appendToList(mViewBusLineItem,true);
				// Deleting the last history row shows the empty view, keeping whatever tip it last
				// held.
				if(mViewBusLineItem.size()==0){
					emptyView.setVisibility(View.VISIBLE);
				}
			}else {
				ToastUtil.shortShow(getActivity(), "删除失败");
			}
		}
	};
	TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only an empty box (after trimming, so spaces alone count as empty) does anything.
			// Typing text does not start a search; only the button does.
			String lineName = s.toString().trim();
			if (TextUtils.isEmpty(lineName)) {
				if (shouldRequeryDB) {
					queryAllFromDB();
					shouldRequeryDB = false;
				}
			}

			
		}
	};
	

	PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// Pull-to-refresh does no work: it ends at once, and init hides the header anyway.
			mPullToRefreshListView.onRefreshComplete();
		}
	};
	
	PullToRefreshListView.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshListView.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// With mMaxPageNum 3, pages 0 to 2 exist; once page 2 is loaded, the next index 3 is
			// not below 3, so loading stops. mCurrentPageNum only moves on when a page arrives.
			int nextPageNum = mCurrentPageNum + 1;
			if (nextPageNum >= mMaxPageNum) {
				mPullToRefreshListView.stopLoadMore();
				return;
			}
			searchBusLine(nextPageNum, mBusName, LoadType.MORE);

		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			switch (id) {
			case R.id.bt_search:
				mBusName  = et_bus.getText().toString().trim();
				if (TextUtils.isEmpty(mBusName)) {
					ToastUtil.shortShow(getActivity(), R.string.query_content_msg);
				} else {
					((BaseFragmentActivity) getActivity()).hideSoftInput(et_bus);
					// A new search always starts again from page 0, and the result replaces the
					// previous list.
					mCurrentPageNum = PAGE_START;
					searchBusLine(mCurrentPageNum, mBusName, LoadType.LOAD);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void searchBusLine(int pageNumber, String busName,  final LoadType loadType) {
		emptyView.setVisibility(View.GONE);
		// Only a fresh search clears the old results and shows the progress dialog; a MORE load
		// appends in place.
		if (loadType == LoadType.LOAD) {
			mNetViewBusLineItem.clear();
			mBusLineSearchAdapter.appendToList(mNetViewBusLineItem, false);
			shouldRequeryDB = true;
			showProgressDialog();
		}
		// The query is limited to the current city through its telephone code.
		BusLineQuery busLineQuery = new BusLineQuery(busName, BusLineQuery.SearchType.BY_LINE_NAME, BusApplication.getInstance().getCurrentCity().getTelCode());
		busLineQuery.setPageSize(PAGE_NUM);
		busLineQuery.setPageNumber(pageNumber);
		BusLineSearch busLineSearch = new BusLineSearch(getActivity(), busLineQuery);
		busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {

			@Override
			public void onBusLineSearched(BusLineResult busLineResult, int errorCode) {
				switch (loadType) {
				case LOAD:
					// Code 0 is success. The code treats 27 as a network error and shows that tip.
					// Any other code, or a result with no lines, shows the "line not found" tip.
					if (errorCode == 0) {
						if (busLineResult != null && busLineResult.getQuery() != null) {
							if (busLineResult.getPageCount() > 0 && busLineResult.getBusLines() != null && busLineResult.getBusLines().size() > 0) {
								List<BusLineItem> busLineItems = busLineResult.getBusLines();
								// The list is replaced, not appended; the footer for more pages
								// appears only when there is more than one page.
								mNetViewBusLineItem = getViewBusLineItems(busLineItems);
								mMaxPageNum = busLineResult.getPageCount();
								if (mMaxPageNum > 1) {
									mPullToRefreshListView.showFooter(true);
								} else {
									mPullToRefreshListView.showFooter(false);
								}
								mBusLineSearchAdapter.appendToList(mNetViewBusLineItem, false);
								dissmissProgressDialog();
							} else {
								dissmissProgressDialog();
								showEmptyView(ErrorType.Key);
							}
						} else {
							dissmissProgressDialog();
							showEmptyView(ErrorType.Key);
						}
					}else if(errorCode==27) {
						dissmissProgressDialog();
						showEmptyView(ErrorType.Net);
					}else {
						dissmissProgressDialog();
						showEmptyView(ErrorType.Key);
					}
					break;
				case MORE:
					// A failed page leaves mCurrentPageNum as it was. Codes other than 0 and 27 do
					// nothing, and the footer stays as it is.
					if (errorCode == 0) {
						if (busLineResult != null && busLineResult.getQuery() != null) {
							if (busLineResult.getPageCount() > 0 && busLineResult.getBusLines() != null && busLineResult.getBusLines().size() > 0) {
								List<BusLineItem> busLineItems = busLineResult.getBusLines();
								// Items from the new page are added after the earlier ones before
								// the adapter is refilled.
								mNetViewBusLineItem.addAll(getViewBusLineItems(busLineItems));
								mCurrentPageNum++;
								mBusLineSearchAdapter.appendToList(mNetViewBusLineItem, false);
							} else {
								mPullToRefreshListView.stopLoadMore();
							}
						} else {
							mPullToRefreshListView.stopLoadMore();
						}
					}else if(errorCode==27) {
						dissmissProgressDialog();
						showEmptyView(ErrorType.Net);
					}
					break;
				default:
					break;
				}
			}
		});

		busLineSearch.searchBusLineAsyn();

	}
	
	/**
	 * Returns null, not an empty list, for null or empty input; every item is tagged with the
	 * current city's name.
	 */
	private List<HistoryViewBusLineItem> getViewBusLineItems(List<BusLineItem> busLineItems) {
		List<HistoryViewBusLineItem> viewBusLineItems = null;
		HistoryViewBusLineItem item = null;
		if (busLineItems != null && busLineItems.size() > 0) {
			viewBusLineItems = new ArrayList<HistoryViewBusLineItem>();
			for (BusLineItem busLineItem : busLineItems) {
				item = new HistoryViewBusLineItem(busLineItem, BusApplication.getInstance().getCurrentCity().getName());
				viewBusLineItems.add(item);
			}
		}
		return viewBusLineItems;
	}
	
	private DatabaseHelper databaseHelper = null;
	private TextView tv_tip;
	
	/**
	 * Takes the shared helper from OpenHelperManager the first time it is needed; onDestroy
	 * releases it.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	private void queryAllFromDB() {
		try {
			Dao<HistoryViewBusLineItem, Integer> historyBusLineDAO = getHelper().getHistoryBusLineDAO();
			List<HistoryViewBusLineItem> queryForAll = historyBusLineDAO.queryForAll();
			if (queryForAll != null) {
				// The DAO's list replaces the history list, and the adapter is refilled in history
				// mode.
				mViewBusLineItem = queryForAll;
				mBusLineSearchAdapter.appendToList(mViewBusLineItem, true);
				// The keyboard is hidden only when there is history to see.
				if (queryForAll.size() > 0) {
					((BaseFragmentActivity) getActivity()).hideSoftInput(et_bus);
				}
			}
			// History is never paged, so the load-more footer is hidden.
			mPullToRefreshListView.showFooter(false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing for null; DAO errors go to the caller.
	 */
	private void add2DB(HistoryViewBusLineItem viewBusLineItem) throws SQLException {
		if (viewBusLineItem != null) {
			Dao<HistoryViewBusLineItem, Integer> historyBusLineDAO = getHelper().getHistoryBusLineDAO();
			// The line id is unique in the table, so a line opened before is not inserted again.
			Map<String, Object> args = new HashMap<String, Object>();
			args.put(HistoryViewBusLineItem.COLUMN_BUS_BUSLINEID, viewBusLineItem.getBusLineId());
			if (historyBusLineDAO.queryForFieldValuesArgs(args).isEmpty())
				historyBusLineDAO.create(viewBusLineItem);
		}
	}
	
	/**
	 * Returns the DAO's count of deleted rows, or -1 if it threw.
	 */
	private int delFormDb(HistoryViewBusLineItem viewBusLineItem) {
		int result = -1;
		try {
			Dao<HistoryViewBusLineItem, Integer> historyBusLineDAO = getHelper().getHistoryBusLineDAO();
			result  = historyBusLineDAO.delete(viewBusLineItem);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Key shows the "no such bus line" tip; Net shows the "network error" tip.
	 */
	private void showEmptyView(ErrorType type) {
		emptyView.setVisibility(View.VISIBLE);
		switch (type) {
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
	@Override
	public void beShow() {
		
	}

}
