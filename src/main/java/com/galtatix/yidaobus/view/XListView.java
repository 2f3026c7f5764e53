/*
 * Pull-to-refresh list that sends both its events to one IXListViewListener. The shared pull
 * gesture calls onRefresh, and a click on the footer text calls onLoadMore while loading is
 * enabled. The footer starts hidden, so a caller must show it with showFooter or
 * setPullLoadEnable(true). stopRefresh ends a refresh and allows pulling again.
 */
package com.galtatix.yidaobus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带下拉刷新头和“查看更多”尾的 ListView。
 * 列表在顶部时下拉超过一段距离再松开，回调 onRefresh()，直到 stopRefresh()；
 * 点击尾部的“查看更多”回调 onLoadMore()。头和尾都不参与 item 点击。
 */
public class XListView extends PullHeaderListView {

	public interface IXListViewListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}

	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;

	public XListView(Context context) {
		super(context);
		init();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mFooterText.setText("查看更多");
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is checked at click time. After setPullLoadEnable(false), a footer that is
				// still visible shows empty text and ignores taps.
				if (mEnablePullLoad && mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// The header stays visible while a refresh is running, so its 正在刷新... row remains until
		// stopRefresh.
		if (!enable && !mRefreshing) {
			mHeaderText.setVisibility(View.GONE);
		}
	}

	/**
	 * 关闭时尾部只是一个空白行（showFooter 之后仍在）
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterText.setText(enable ? "查看更多" : "");
		if (enable) {
			mFooterText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示尾部行
	 */
	public void showFooter() {
		mFooterText.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	@Override
	protected boolean isPullEnabled() {
		return mEnablePullRefresh;
	}

	@Override
	protected void onPullRefresh() {
		if (mListener != null) {
			mListener.onRefresh();
		}
	}
}
