package com.galtatix.yidaobus.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.utils.DipPx;

/**
 * 带一行刷新头的 ListView：头部那一行始终在列表第 0 行（item 点击的 position 要减 1），
 * showHeader(true) 时在顶部下拉超过一段距离再松开，回调 OnRefreshListener，直到 onRefreshComplete()；
 * showFooter(true) 时列表末尾显示“正在加载更多...”，最后一行滚进屏幕时回调
 * OnLastItemVisibleListener，stopLoadMore() 收起尾部。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** 下拉多少 dip 后松开才刷新 */
	private static final int PULL_DISTANCE_DIP = 50;

	private OnRefreshListener mOnRefreshListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mHeaderEnable = true;
	private boolean mFooterShown = false;
	private boolean mRefreshing = false;
	private boolean mLastItemVisible = false;
	private int mLastItemCount = 0;
	private String mLastUpdated;
	private float mLastY = -1;
	private float mPullDistance = 0;
	private int mRefreshDistance;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshDistance = DipPx.dip2px(context, PULL_DISTANCE_DIP);
		// 行内容 GONE 时外层 LinearLayout 高度为 0，但头部那一行仍然占着第 0 个位置
		mHeaderText = newRowText(context);
		mHeaderText.setVisibility(View.GONE);
		addHeaderView(wrap(context, mHeaderText), null, false);

		mFooterText = newRowText(context);
		mFooterText.setText("正在加载更多...");
		mFooterText.setVisibility(View.GONE);
		addFooterView(wrap(context, mFooterText), null, false);

		setOnScrollListener(this);
	}

	private TextView newRowText(Context context) {
		TextView tv = new TextView(context);
		int padding = DipPx.dip2px(context, 10);
		tv.setPadding(padding, padding, padding, padding);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private LinearLayout wrap(Context context, View child) {
		LinearLayout layout = new LinearLayout(context);
		layout.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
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

	private void setHeaderLabel(String label) {
		if (TextUtils.isEmpty(mLastUpdated)) {
			mHeaderText.setText(label);
		} else {
			mHeaderText.setText(label + "\n最后更新: " + mLastUpdated);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderEnable && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				mPullDistance = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (getFirstVisiblePosition() == 0 && (mPullDistance > 0 || deltaY > 0)) {
					mPullDistance = Math.max(0, mPullDistance + deltaY);
					mHeaderText.setVisibility(mPullDistance > 0 ? View.VISIBLE : View.GONE);
					setHeaderLabel(mPullDistance >= mRefreshDistance ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				// 只有真正松手（UP）才刷新，CANCEL 只收起头部
				if (ev.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mRefreshDistance) {
					mRefreshing = true;
					setHeaderLabel("正在刷新...");
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onRefresh();
					}
				} else {
					mHeaderText.setVisibility(View.GONE);
				}
				mPullDistance = 0;
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 尾部显示时，最后一行变得看得见（或行数变了它仍看得见）才回调一次
		boolean lastVisible = mFooterShown && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		boolean changed = !mLastItemVisible || totalItemCount != mLastItemCount;
		mLastItemVisible = lastVisible;
		mLastItemCount = totalItemCount;
		if (lastVisible && changed && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
	}
}
