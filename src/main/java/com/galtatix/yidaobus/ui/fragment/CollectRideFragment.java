/*
 * Shows the user's saved transfer routes from the local database and lets them open one as
 * step-by-step directions or delete it. onCreateView builds the list and an empty-state view,
 * onActivityCreated attaches the adapter, and onResume reloads every route each time the screen
 * returns. The adapter reports taps, deletes and dismissals through mDropBaseAdapterCallBack,
 * which reads and edits mDBBusPaths. The database helper is fetched on first use and released in
 * onDestroy.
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
import com.galtatix.yidaobus.adapter.CollectRideAdapter;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.DBBusPath;
import com.galtatix.yidaobus.ui.activity.BusRouteStepActivity;
import com.galtatix.yidaobus.ui.fragment.base.AbstractAppFragment;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的换乘线路
 * */
public class CollectRideFragment extends AbstractAppFragment {

	public static CollectRideFragment newInstance() {
		CollectRideFragment f = new CollectRideFragment();
		// The empty Bundle is never read by this fragment.
		f.setArguments(new Bundle());
		return f;
	}

	/**
	 * Set by getHelper on first use; onDestroy releases it only if set and then clears it.
	 */
	private DatabaseHelper databaseHelper = null;
	private XListView listview;
	private CollectRideAdapter mCollectRideAdapter;
	/**
	 * Callback positions are indexes into this list, so it must match the list last given to the
	 * adapter.
	 */
	private List<DBBusPath> mDBBusPaths = new ArrayList<DBBusPath>();
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init needs tv_tip and listview, which onCreateView has already assigned.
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

		// The adapter exists only after init, so onDestroy relies on onActivityCreated having run.
		mCollectRideAdapter.destoryPop();
	}
	
	private View emptyView;
	private TextView tv_tip;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.xlistview_common, null);

		listview = (XListView) fragmentView.findViewById(R.id.listview);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		emptyView = inflater.inflate(R.layout.empty_view, null);
		tv_tip = (TextView) emptyView.findViewById(R.id.tv_tip);
		emptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) listview.getParent();
		// Added as the parent's first child and stretched to fill it; queryAllFromDB and
		// delOnclick toggle its visibility.
		parent.addView(emptyView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return fragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-reads all saved routes, so changes made on other screens show up.
		queryAllFromDB();
	}
	
	private void init() {
		tv_tip.setText("您还没有收藏换乘");
		
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);
		listview.showFooter();
		
		mCollectRideAdapter = new CollectRideAdapter(getActivity(), listview, mDropBaseAdapterCallBack);
		listview.setAdapter(mCollectRideAdapter);
	}

	private void bindEvent() {
		
	}
	
	private void queryAllFromDB() {
		try {
			Dao<DBBusPath, Integer> busPathDAO = getHelper().getBusPathDAO();
			List<DBBusPath> queryForAll = busPathDAO.queryForAll();
			
			// Null, empty or failed queries all show the empty view; the first two also empty the
			// list, so a route deleted elsewhere is not shown any more.
			if (queryForAll != null && queryForAll.size() > 0) {
				emptyView.setVisibility(View.GONE);
				mDBBusPaths = queryForAll;
				// The query result replaces the list object, and the same object goes to the
				// adapter.
				mCollectRideAdapter.appendToList(mDBBusPaths);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				mDBBusPaths.clear();
				mCollectRideAdapter.appendToList(mDBBusPaths);
			}
		} catch (SQLException e) {
			emptyView.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives the number of rows the DAO reports as deleted, or -1 if an SQLException was caught.
	 */
	private int delFormDB(DBBusPath dBBusPath) {
		int result = -1;
		try {
			Dao<DBBusPath, Integer> busPathDAO = getHelper().getBusPathDAO();
			result = busPathDAO.delete(dBBusPath);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			// The shared helper is reference-counted by OpenHelperManager, so each acquire here
			// needs the releaseHelper in onDestroy.
			databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		}
		return databaseHelper;
	}

	DropBaseAdapter.DropBaseAdapterCallBack mDropBaseAdapterCallBack = new DropBaseAdapter.DropBaseAdapterCallBack() {
		
		@Override
		public void itemOnclick(int location) {
			DBBusPath dbBusPath = mDBBusPaths.get(location);
			// The whole saved route object is passed to BusRouteStepActivity.newIntent, which
			// builds the intent.
			Intent intent = BusRouteStepActivity.newIntent(dbBusPath);
			getActivity().startActivity(intent);
		}
		
		@Override
		public void delOnclick(int location) {
			int result = delFormDB(mDBBusPaths.get(location));
			if (result != -1) {
				// Memory is changed only after the database delete returns a result other than -1;
				// on -1 the list is kept and a toast is shown.
				mDBBusPaths.remove(location);
				mCollectRideAdapter.appendToList(mDBBusPaths);
				
				if (mDBBusPaths.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				ToastUtil.shortShow(getActivity(), "删除失败");
			}
		}
		
		@Override
		public void dissmis(int location) {
			// Unchecks the row held by single-choice mode and redraws the list.
			listview.setItemChecked(location, false);
			mCollectRideAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void beShow() {
		
	}

}
