/*
 * Shows the user's saved bus lines from the local database and lets them open or delete one. The
 * list and an empty-state view are built in onCreateView, the adapter is attached in
 * onActivityCreated, and the rows are reloaded from the database on every onResume. The adapter
 * reports taps, deletes and dismissals through mCallBack, which works on the fragment's
 * mViewBusLineItems. The database helper is acquired lazily and released in onDestroy.
 */
package com.galtatix.yidaobus.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.CollectBusLineAdatper;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.ViewBusLineItem;
import com.galtatix.yidaobus.ui.activity.BusLineDetailActivity;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *  收藏的公交线路
 */
public class CollectBusLineFragment extends AbstractAppFragment {
	
	/**
	 * Null until getHelper first runs; onDestroy releases the helper only when this is set, so
	 * each acquire is matched by one release.
	 */
	private DatabaseHelper databaseHelper = null;
	
	/**
	 * Arguments are set to an empty Bundle; nothing in this fragment reads them.
	 */
	public static CollectBusLineFragment newInstance() {
		CollectBusLineFragment f = new CollectBusLineFragment();
		f.setArguments(new Bundle());
		return f;
	}
	

	private XListView listview;
	private CollectBusLineAdatper mCollectBusLineAdatper;
	/**
	 * Rows shown by the adapter; callbacks index into it by list position, so it must stay in step
	 * with what was last passed to appendToList.
	 */
	private List<ViewBusLineItem> mViewBusLineItems = new ArrayList<ViewBusLineItem>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so tv_tip and listview already exist here.
		init();
		bindEvent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
		
		// The adapter is created in init, so this needs onActivityCreated to have run.
		mCollectBusLineAdatper.destoryPop();
	}

	private View emptyView;
	private TextView tv_tip;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.xlistview_margin_lr_common, null);
		
		listview = (XListView) fragmentView.findViewById(R.id.listview);
		// Single choice lets a row stay checked while its popup is open; dissmis unchecks it.
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		emptyView = inflater.inflate(R.layout.empty_view, null);
		tv_tip = (TextView) emptyView.findViewById(R.id.tv_tip);
		emptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) listview.getParent();
		// The empty view is inserted as the parent's first child, before the list, filling the
		// parent; its visibility alone decides whether it shows.
		parent.addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return fragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up lines saved or removed while this screen was hidden.
		queryAllFromDB();
	}
	
	@Override
	public void beShow() {
		
	}

	private void init() {
		tv_tip.setText("没有发现收藏的线路");
		
		// Both pull gestures are off; the whole saved list is loaded at once.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.showFooter();
		
		mCollectBusLineAdatper = new CollectBusLineAdatper(getActivity(), listview, mCallBack);
		listview.setAdapter(mCollectBusLineAdatper);
	}

	private void bindEvent() {
		
	}

	private void queryAllFromDB() {
		try {
			Dao<ViewBusLineItem, Integer> busLineDAO = getHelper().getBusLineDAO();
			List<ViewBusLineItem> queryForAll = busLineDAO.queryForAll();
			
			// Null, empty or failed queries all show the empty view; the first two also empty the
			// list, so a line unsaved elsewhere is not shown any more.
			if (queryForAll != null && queryForAll.size() > 0) {
				emptyView.setVisibility(View.GONE);
				mViewBusLineItems = queryForAll;
				// The adapter receives the same list object the callbacks index into.
				mCollectBusLineAdatper.appendToList(mViewBusLineItems);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				mViewBusLineItems.clear();
				mCollectBusLineAdatper.appendToList(mViewBusLineItems);
			}
		} catch (SQLException e) {
			emptyView.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the DAO's row count, or -1 when an SQLException is caught; callers treat only -1 as
	 * failure.
	 */
	private int delFormDb(ViewBusLineItem viewBusLineItem) {
		int result = -1;
		try {
			Dao<ViewBusLineItem, Integer> busLinekDAO = getHelper().getBusLineDAO();
			result = busLinekDAO.delete(viewBusLineItem);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			// OpenHelperManager hands out a shared, reference-counted helper, which is why
			// onDestroy must call releaseHelper.
			databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return databaseHelper;
	}

	/**
	 * 列表项点击、删除回调
	 */
	DropBaseAdapter.DropBaseAdapterCallBack mCallBack = new DropBaseAdapter.DropBaseAdapterCallBack() {

		@Override
		public void itemOnclick(int location) {
			Intent intent = new Intent(getActivity(), BusLineDetailActivity.class);
			// The detail screen receives only the line id under the "bus_line_id" extra.
			intent.putExtra("bus_line_id", mViewBusLineItems.get(location).getBusLineId());
			startActivity(intent);
		}
		
		@Override
		public void delOnclick(int location) {
			int result = delFormDb(mViewBusLineItems.get(location));
			if (result != -1) {
				// The row is dropped from memory only after the database call returns, so a failed
				// delete leaves the list unchanged.
				mViewBusLineItems.remove(location);
				mCollectBusLineAdatper.appendToList(mViewBusLineItems);
				
				if (mViewBusLineItems.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				ToastUtil.shortShow(getActivity(), "删除失败");
			}
		}
		
		@Override
		public void dissmis(int location) {
			// Clears the check left by single-choice mode, then redraws so the row loses its
			// highlight.
			listview.setItemChecked(location, false);
			mCollectBusLineAdatper.notifyDataSetChanged();
		}
		
	};

}
