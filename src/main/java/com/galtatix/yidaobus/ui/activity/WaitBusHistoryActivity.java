/*
 * Lists the user's saved bus-waiting records and lets them be deleted. The list comes from the
 * saved state after recreation, or else from all rows of the waiting-bus table read through an
 * ORMLite helper. A delete from the row's drop-down removes the row in the database first and then
 * from mWaittingBusInfos, the list shared with the adapter and the saved state. An empty view is
 * placed beside the list and shown when there is nothing to list or the read fails. The helper is
 * fetched lazily and released in onDestroy.
 */
package com.galtatix.yidaobus.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.WaitHistoryAdatper;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.db2.DatabaseHelper;
import com.galtatix.yidaobus.model.WaittingBusInfo;
import com.galtatix.yidaobus.ui.activity.base.BaseActivity;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.view.XListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WaitBusHistoryActivity extends BaseActivity {
	private static final String waitBusHistoryExtra = "waitBusHistoryActivity";
	private XListView listview;
	private WaitHistoryAdatper mWaitHistoryAdatper;
	/**
	 * Stays null until getHelper first runs, so onDestroy releases the helper only if one was
	 * obtained.
	 */
	private DatabaseHelper databaseHelper = null;
	private List<WaittingBusInfo> mWaittingBusInfos = new ArrayList<WaittingBusInfo>();

	private LayoutInflater miInflater;
	private View emptyView;
	private TextView tv_tip;

	public static Intent newIntent() {
		return new Intent(BusApplication.getInstance(),
				WaitBusHistoryActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_wait_history,
				BaseTitleBarActivity.TitleType.Normal);
		initUI();
		init(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An empty list is not saved, so the restore path is skipped and the database is read
		// again.
		if (mWaittingBusInfos != null && mWaittingBusInfos.size() > 0) {
			outState.putParcelableArrayList(waitBusHistoryExtra,
					(ArrayList<? extends Parcelable>) mWaittingBusInfos);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is created in init, which onCreate always runs, so it exists by the time
		// onDestroy runs.
		mWaitHistoryAdatper.destoryPop();
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	private void init(Bundle savedInstanceState) {
		setTitleTxt("我的等车足迹");
		tv_tip.setText("留下足迹，点点滴滴都是回忆");
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(false);

		listview.showFooter();

		mWaitHistoryAdatper = new WaitHistoryAdatper(this, listview,
				mDropBaseAdapterCallBack);
		listview.setAdapter(mWaitHistoryAdatper);
		// After recreation a saved list is used without reading the database again. An empty
		// list is not saved, so then the database is read and the empty view shows.
		if (savedInstanceState != null && savedInstanceState.containsKey(waitBusHistoryExtra)) {
			mWaittingBusInfos = savedInstanceState
					.getParcelableArrayList(waitBusHistoryExtra);
			mWaitHistoryAdatper.appendToList(mWaittingBusInfos);
		} else {
			queryAllFromDB();
		}
	}

	private void initUI() {
		miInflater = LayoutInflater.from(this);
		listview = (XListView) findViewById(R.id.listview);
		// Inflated without a parent and added by hand to the list's own parent at index 0, filling
		// it; it stays hidden until a query finds nothing or fails.
		emptyView = miInflater.inflate(R.layout.empty_view, null);
		tv_tip = (TextView) emptyView.findViewById(R.id.tv_tip);
		tv_tip.setTextSize(20);

		emptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) listview.getParent();
		parent.addView(emptyView, 0, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Gets the helper through OpenHelperManager on first use and reuses it, which pairs with the
	 * single releaseHelper call in onDestroy.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}

	private void queryAllFromDB() {
		try {
			Dao<WaittingBusInfo, Integer> waittingBusInfoDAO = getHelper()
					.getWaittingBusInfoDAO();
			List<WaittingBusInfo> queryForAll = waittingBusInfoDAO
					.queryForAll();
			// Only a non-empty result replaces mWaittingBusInfos, so a delete indexes the same
			// list the adapter was given.
			if (queryForAll != null && queryForAll.size() > 0) {
				emptyView.setVisibility(View.GONE);
				mWaittingBusInfos = queryForAll;
				mWaitHistoryAdatper.appendToList(mWaittingBusInfos);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		} catch (SQLException e) {
			emptyView.setVisibility(View.VISIBLE);
			e.printStackTrace();
		}
	}

	DropBaseAdapter.DropBaseAdapterCallBack mDropBaseAdapterCallBack = new DropBaseAdapter.DropBaseAdapterCallBack() {

		@Override
		public void itemOnclick(int position) {
		}

		@Override
		public void delOnclick(int position) {
			// The database row goes first; only -1, which delFormDB returns when the DAO throws,
			// counts as failure, so a zero-row delete still removes the item from the list.
			int result = delFormDB(mWaittingBusInfos.get(position));
			if (result != -1) {
				mWaittingBusInfos.remove(position);
				mWaitHistoryAdatper.appendToList(mWaittingBusInfos);
			} else {
				ToastUtil.shortShow(WaitBusHistoryActivity.this, "删除失败");
			}

		}

		@Override
		public void dissmis(int position) {
			// Clearing the checked state closes the row's drop-down selection in single-choice
			// mode.
			listview.setItemChecked(position, false);
			mWaitHistoryAdatper.notifyDataSetChanged();
		}
	};

	private int delFormDB(WaittingBusInfo item) {
		// Stays -1 when the DAO throws; otherwise it holds the number of rows the delete removed.
		int result = -1;
		try {
			Dao<WaittingBusInfo, Integer> waittingBusInfoDAO;
			waittingBusInfoDAO = getHelper().getWaittingBusInfoDAO();
			result = waittingBusInfoDAO.delete(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;

	}
}
