/*
 * Pull-to-refresh list that sends pull refreshes to an OnRefreshListener and footer-reached events
 * to an OnLastItemVisibleListener, using itself as the list's scroll listener. showHeader(false)
 * turns pulling off and also drops any refresh in progress. A text passed to onRefreshComplete is
 * appended under every later header label.
 */
package com.galtatix.yidaobus.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

/**
 * 带一行刷新头的 ListView：头部那一行始终在列表第 0 行（item 点击的 position 要减 1），
 * showHeader(true) 时在顶部下拉超过一段距离再松开，回调 OnRefreshListener，直到 onRefreshComplete()；
 * showFooter(true) 时列表末尾显示“正在加载更多...”，最后一行滚进屏幕时回调
 * OnLastItemVisibleListener，stopLoadMore() 收起尾部。
 */
public class PullToRefreshListView extends PullHeaderListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private OnRefreshListener mOnRefreshListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mHeaderEnable = true;
	private boolean mFooterShown = false;
	private boolean mLastItemVisible = false;
	private int mLastItemCount = 0;
	private String mLastUpdated;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFooterText.setText("正在加载更多...");
		// ListView keeps only one scroll listener, so a later setOnScrollListener from outside
		// would replace this one and stop the last-item callbacks.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener l) {
		mOnLastItemVisibleListener = l;
	}

	/**
	 * false：不能下拉刷新，头部那一行高度为 0
	 */
	public void showHeader(boolean show) {
		mHeaderEnable = show;
		if (!show) {
			mRefreshing = false;
			mHeaderText.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示或隐藏“加载更多”的尾部
	 */
	public void showFooter(boolean show) {
		mFooterShown = show;
		mFooterText.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			mLastItemVisible = false;
		}
	}

	/**
	 * 没有更多了：收起尾部，不再回调 OnLastItemVisibleListener
	 */
	public void stopLoadMore() {
		showFooter(false);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	/**
	 * @param lastUpdated 最后更新时间，下次下拉时显示在头部
	 */
	public void onRefreshComplete(String lastUpdated) {
		mLastUpdated = lastUpdated;
		onRefreshComplete();
	}

	@Override
	protected boolean isPullEnabled() {
		return mHeaderEnable;
	}

	@Override
	protected void onPullRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	@Override
	protected void setHeaderLabel(String label) {
		// With a non-empty last-update text, the header shows two lines: the label, then 最后更新:
		// followed by that text.
		if (TextUtils.isEmpty(mLastUpdated)) {
			mHeaderText.setText(label);
		} else {
			mHeaderText.setText(label + "\n最后更新: " + mLastUpdated);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 尾部显示时，最后一行变得看得见（或行数变了它仍看得见）才回调一次
		boolean lastVisible = mFooterShown && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// totalItemCount includes the header and footer rows, so lastVisible means the footer row
		// has scrolled in. changed compares with the state saved on the previous call. For
		// example, reaching the end of 20 rows fires once, and further scrolls there with 20 rows
		// do not. If loading more makes it 40 rows while the end is still visible, it fires again.
		boolean changed = !mLastItemVisible || totalItemCount != mLastItemCount;
		mLastItemVisible = lastVisible;
		mLastItemCount = totalItemCount;
		if (lastVisible && changed && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}
