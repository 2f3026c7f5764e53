/*
 * Base for the two pull-to-refresh lists. It adds a centred text row as a non-selectable header
 * and another as a footer, and it measures in dispatchTouchEvent how far the user drags down while
 * row 0 is on screen. Subclasses decide through isPullEnabled whether pulling counts, and they
 * receive onPullRefresh when the user releases past the threshold. Subclasses must also clear
 * mRefreshing, because while it is set, no pull is tracked. Every touch still goes on to ListView,
 * so normal scrolling is unaffected.
 */
package com.galtatix.yidaobus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.utils.DipPx;

/**
 * XListView 与 PullToRefreshListView 共用的部分：一行刷新头、一行尾部，以及在列表顶部下拉超过一段
 * 距离再松开就刷新的手势。行内容 GONE 时外层 LinearLayout 高度为 0，但头部那一行仍然占着第 0 个位置。
 */
abstract class PullHeaderListView extends ListView {

	/** 下拉多少 dip 后松开才刷新 */
	private static final int PULL_DISTANCE_DIP = 50;

	protected TextView mHeaderText;
	protected TextView mFooterText;
	protected boolean mRefreshing = false;
	/**
	 * -1 means no gesture is being tracked. A MOVE that arrives without a DOWN takes its own y as
	 * the start, so its delta is 0.
	 */
	private float mLastY = -1;
	private float mPullDistance = 0;
	private int mRefreshDistance;

	public PullHeaderListView(Context context) {
		super(context);
		init(context);
	}

	public PullHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The threshold in pixels; for example, 50 dip at density 2 is 100 px.
		mRefreshDistance = DipPx.dip2px(context, PULL_DISTANCE_DIP);
		mHeaderText = newRowText(context);
		mHeaderText.setVisibility(View.GONE);
		// The header is added as not selectable, so it never gets item clicks, but it still
		// occupies adapter position 0.
		addHeaderView(wrap(context, mHeaderText), null, false);

		mFooterText = newRowText(context);
		mFooterText.setVisibility(View.GONE);
		addFooterView(wrap(context, mFooterText), null, false);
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

	/** 现在能否下拉刷新 */
	protected abstract boolean isPullEnabled();

	/** 松手刷新：回调使用者的监听 */
	protected abstract void onPullRefresh();

	protected void setHeaderLabel(String label) {
		mHeaderText.setText(label);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isPullEnabled() && !mRefreshing) {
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
				// Tracking starts only on a downward move while row 0 is visible. Once a pull has
				// begun, upward moves shrink it, clamped at 0 so the header hides again. For
				// example, with a 100 px threshold, dragging down 120 px shows 松开刷新, and pushing
				// back 30 px leaves 90 and shows 下拉刷新.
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
					onPullRefresh();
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
}
