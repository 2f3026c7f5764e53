/*
 * Shows the logged-in user's own shared photos in a pull-to-refresh list, fetched from
 * BusApiHelper.pictureListList ten at a time. onCreate builds the views, wires load-more, then
 * init attaches the adapter, reads the user id and token, and fires the first LOAD. A pull refresh
 * or reloadPics resets paging to page 1, while reaching the last row requests the next page as
 * MORE. Each Volley callback branches on the LoadType captured for its request and updates
 * mPhotoItems, which the adapter callbacks index by position to open or delete a photo.
 */
package com.galtatix.yidaobus.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtatix.yidaobus.BusApplication;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.UserManger;
import com.galtatix.yidaobus.adapter.MyScapeAdatper;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.json.PhotoItemJson;
import com.galtatix.yidaobus.model.LoadType;
import com.galtatix.yidaobus.model.PhotoItem;
import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.ui.activity.base.BaseTitleBarActivity;
import com.galtatix.yidaobus.ui.activity.base.OutWindowBaseActivity;
import com.galtatix.yidaobus.utils.ActivityRequestCode;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.TimeUtil;
import com.galtatix.yidaobus.utils.ToastUtil;
import com.galtatix.yidaobus.utils.UIHelper;
import com.galtatix.yidaobus.view.PullToRefreshListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [摘 要] 显示我分享的图片列表 {@hide}
 */
public class MyScapeActivity extends OutWindowBaseActivity {

	/**
	 * Extra key put with the value true on the detail intent when a photo is opened from this
	 * list.
	 */
	public static final String DEL_COMMENT_KEY = "del_comment_key";
	private Activity mActivity;
	protected LayoutInflater bInflater;
	private MyScapeAdatper mMyScapeAdatper;
	private PullToRefreshListView listview;
	private View bEmptyView;
	private TextView bTv_tip;

	/**
	 * These stay empty strings when no user is logged in at init, and the list request is still
	 * sent with the empty id.
	 */
	private String userId = "";
	private String userToken = "";
	/**
	 * Serves both as the page size sent to the server and as the footer test: a LOAD returning
	 * exactly 10 items shows the footer, 7 items hides it.
	 */
	private static final int pageSize = 10;
	private int pageIndex = 1;
	/**
	 * Turns false only when a MORE request returns no items; both refresh paths set it back to
	 * true.
	 */
	private boolean hasMore = true;
	/**
	 * Accumulated photos that the adapter callbacks index by row position; null until the first
	 * non-empty LOAD or REFRESH response.
	 */
	private List<PhotoItem> mPhotoItems;
	
	
	/**
	 * Builds an explicit intent from the application instance, so the caller needs no Activity
	 * context.
	 */
	public static Intent newIntent() {
		return new Intent(BusApplication.getInstance(), MyScapeActivity.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_my_scape,
				BaseTitleBarActivity.TitleType.Photoing);
		this.mActivity = this;
		bInflater = LayoutInflater.from(this);
		initUI();
		bindEvent();
		// initUI must run first, because init sets the adapter on the list and its request calls
		// hideEmptyView, which needs bEmptyView.
		init(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initUI() {
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setOnRefreshListener(mOnRefreshListener);
		
		//设置空视图
		bEmptyView = bInflater.inflate(R.layout.empty_view,null);
		bTv_tip = (TextView) bEmptyView.findViewById(R.id.tv_tip);
		bEmptyView.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup)listview.getParent();
		parent.addView(bEmptyView,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));		
	}

	private void bindEvent() {
		listview.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
	}

	private void init(Bundle savedInstanceStates) {
		setTitleTxt("我的风景");
		mMyScapeAdatper = new MyScapeAdatper(mActivity, listview,
				mDropBaseAdapterCallBack);
		listview.setAdapter(mMyScapeAdatper);
		User user = UserManger.getInstance().getUser();
		// With no user the login dialog is shown, yet the request below still goes out with the
		// empty ids.
		if (user == null) {
			UIHelper.showLoginDialog(this);
		} else {
			userId = UserManger.getInstance().getUser().getUserId();
			userToken = UserManger.getInstance().getUser().getAccessToken();
		}
		pictureListList(pageIndex, LoadType.LOAD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityRequestCode.LoginDialogActivity
				&& resultCode == RESULT_OK) {
			// A login that returns RESULT_OK re-runs init, which builds a new adapter and starts a
			// fresh LOAD from the current pageIndex.
			init(null);
		}
	}

	@Override
	protected void reloadPics() {
		// Same reset as the pull-to-refresh listener, so page 1 replaces the current items.
		pageIndex = 1;
		hasMore = true;
		pictureListList(pageIndex, LoadType.REFRESH);
	}

	/**
	 * 获得风景列表数据
	 * 
	 * @param index
	 * @param loadType
	 */
	private void pictureListList(int index, final LoadType loadType) {
		// Every request first hides the empty view, so an earlier empty or network message
		// disappears while loading.
		hideEmptyView();
		if (loadType == LoadType.LOAD) {
			// Only the first LOAD blocks with a progress dialog; MORE and REFRESH rely on the
			// list's own indicators.
			showProgressDialog("正在加载数据");
		}
		Response.Listener<String> success = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				List<PhotoItem> photoItems = PhotoItemJson
						.getData(response);
				// loadType is final and captured per request, so each response is handled as the
				// kind of load that started it.
				switch (loadType) {
				case LOAD:
					if (photoItems != null && photoItems.size() > 0) {
						mPhotoItems = photoItems;
						mMyScapeAdatper.appendToList(mPhotoItems);
						
						dissmissProgressDialog();
						
						if(mPhotoItems.size() == pageSize){
							listview.showFooter(true);
						}else{
							listview.showFooter(false);
						}
					} else {
						dissmissProgressDialog();
						showEmptyView(EmptyType.None);
					}
					break;
				case MORE:
					if (photoItems != null && photoItems.size() > 0) {
						// The new page is appended to the accumulated list, and the whole list is
						// then passed to the adapter again.
						mPhotoItems.addAll(photoItems);
						mMyScapeAdatper.appendToList(mPhotoItems);
					} else {
						// After an empty page, later last-item events only stop load-more and send
						// no request until a refresh.
						hasMore = false;
						listview.stopLoadMore();
					}
					break;
				case REFRESH:
					if (photoItems != null && photoItems.size() > 0) {
						// The old list is cleared before being replaced; a REFRESH that returns
						// nothing keeps the current items and shows no time.
						if (mPhotoItems != null){
							mPhotoItems.clear();
						}
						mPhotoItems = photoItems;
						mMyScapeAdatper.appendToList(mPhotoItems);
						// The formatted current time is passed to the list as the completion time
						// of this refresh.
						listview.onRefreshComplete(TimeUtil.getFormatDateTime(mActivity));
					} else {
						listview.onRefreshComplete();
					}
					break;
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				switch (loadType) {
				case LOAD:
					dissmissProgressDialog();
					// Only a failed first load shows the network empty view; failed MORE and
					// REFRESH keep the items and show a toast.
					showEmptyView(EmptyType.Net);
					break;
				case MORE:
					// The failed page is asked for again by the next load-more.
					pageIndex--;
					listview.stopLoadMore();
					ToastUtil.longShow(mActivity, "网络异常，请检查您的网络");
					break;
				case REFRESH:
					listview.onRefreshComplete();
					ToastUtil.longShow(mActivity, "网络异常，请检查您的网络");
					break;
				}
			}
		};
		// index is the 1-based page number; pageSize is always 10.
		BusApiHelper.pictureListList(userId, pageSize, index, success, error);

	}
	//---------------[ 删除 点击事件 ]-------------------------------------------------------------------------------------------
	DropBaseAdapter.DropBaseAdapterCallBack mDropBaseAdapterCallBack = new DropBaseAdapter.DropBaseAdapterCallBack() {
		@Override
		public void itemOnclick(int position) {
			// The row position is used directly as an index into mPhotoItems.
			PhotoItem item = mPhotoItems.get(position);
			Intent intent = new Intent(MyScapeActivity.this,
					PhotoDetailActivityNew.class);
			intent.putExtra("photoitem", item);
			intent.putExtra(DEL_COMMENT_KEY, true);
			startActivity(intent);
		}

		@Override
		public void delOnclick(final int position) {
			final PhotoItem photoItem = mPhotoItems.get(position);
			String picId = photoItem.getPhotoid();
			Response.Listener<String> success = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// Only ret_code 200 removes the row, at the position captured when delete
						// was clicked; other codes show a toast, and unparsable JSON only prints a
						// stack trace.
						int ret_code = jsonObject.getInt("ret_code");
						if (200 == ret_code) {
							mPhotoItems.remove(position);
							mMyScapeAdatper.appendToList(mPhotoItems);
						} else {
							ToastUtil
									.longShow(mActivity, "删除失败，请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			Response.ErrorListener error = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ToastUtil.longShow(mActivity,
							"删除失败，网络异常，请检查您的网络");
				}

			};
			// Deleting sends the access token as well as the user id, while listing sends only the
			// user id.
			BusApiHelper.delPicture(userId, userToken, picId, success, error);
		}

		@Override
		public void dissmis(int position) {
			// Unchecks the row that was selected in single-choice mode and redraws the list.
			listview.setItemChecked(position, false);
			mMyScapeAdatper.notifyDataSetChanged();
		}

	};

	// ---------------[ PullLoad 加载更多 ]--------------------------------------------------------------------------------------
	PullToRefreshListView.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshListView.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			if (!hasMore) {
				listview.stopLoadMore();
			} else {
				// pageIndex is incremented before the request and rolled back if it fails.
				pageIndex++;
				pictureListList(pageIndex, LoadType.MORE);
			}
		}
	};

	// ----------------[ 刷新操作 ]-------------------------------------------------------------------------------------------
	PullToRefreshListView.OnRefreshListener mOnRefreshListener = new PullToRefreshListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A pull refresh restarts paging from page 1 and allows load-more again.
			pageIndex = 1;
			hasMore = true;
			pictureListList(pageIndex, LoadType.REFRESH);
		}
	};

	// ----------------[ 空或者网络异常 ]------------------
	private void hideEmptyView() {
		bEmptyView.setVisibility(View.GONE);
	}
	
	private void showEmptyView(EmptyType type) {
		// The tip text depends on the type: None means the server returned no photos, and Net
		// means the first load failed.
		bEmptyView.setVisibility(View.VISIBLE);
		switch (type) {
		case None:
			bTv_tip.setText("数据为空");
			break;
		case Net:
			bTv_tip.setText("网络异常,请检查您的网络");
			break;

		}
	}	
	private enum EmptyType{
		None,
		Net
	}
}
