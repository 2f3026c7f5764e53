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
 * 带下拉刷新头和“查看更多”尾的 ListView。
 * 列表在顶部时下拉超过一段距离再松开，回调 onRefresh()，直到 stopRefresh()；
 * 点击尾部的“查看更多”回调 onLoadMore()。头和尾都不参与 item 点击。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		/** 下拉刷新 */
		void onRefresh();

		/** 加载更多 */
		void onLoadMore();
	}

	/** 下拉多少 dip 后松开才刷新 */
	private static final int PULL_DISTANCE_DIP = 50;

	private IXListViewListener mListener;
	private TextView mHeaderText;
	private TextView mFooterText;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private float mLastY = -1;
	private float mPullDistance = 0;
	private int mRefreshDistance;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mRefreshDistance = DipPx.dip2px(context, PULL_DISTANCE_DIP);
		// 行内容 GONE 时外层 LinearLayout 高度为 0，头尾就不占位置
		mHeaderText = newRowText(context);
		mHeaderText.setVisibility(View.GONE);
		addHeaderView(wrap(context, mHeaderText), null, false);

		mFooterText = newRowText(context);
		mFooterText.setText("查看更多");
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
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

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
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
		mPullRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mEnablePullRefresh && !mPullRefreshing) {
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
					mHeaderText.setText(mPullDistance >= mRefreshDistance ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				// 只有真正松手（UP）才刷新，CANCEL 只收起头部
				if (ev.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mRefreshDistance) {
					mPullRefreshing = true;
					mHeaderText.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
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
}
