/*
 * A multi-column list with a pull-down refresh header and a pull-up or tap load-more footer. The
 * base list reports drags at its edges through onEdgeDrag, which grows the header or adds to a
 * pull-up distance. It reports the release through onEdgeDragRelease, which either starts a
 * refresh or a load through IXListViewListener or snaps the views back. The caller ends each
 * action with stopRefresh or stopLoadMore; until then the mPullRefreshing and mPullLoading flags
 * block repeated triggers.
 */
package com.galtatix.bus.waterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

/**
 * 两列瀑布流列表：顶部下拉刷新，底部上拉(或点击)加载更多
 */
public class WaterFallXListView extends MultiColumnListView {

    /** 拖动的阻尼 */
    private static final float OFFSET_RADIO = 1.8f;
    /** 超过这个距离(dp)松手才刷新/加载 */
    private static final int PULL_DISTANCE_DP = 50;

    private static final String HEADER_NORMAL = "下拉刷新";
    private static final String HEADER_READY = "松开刷新";
    private static final String HEADER_REFRESHING = "正在刷新...";
    private static final String FOOTER_NORMAL = "加载更多";
    private static final String FOOTER_READY = "松开加载更多";
    private static final String FOOTER_LOADING = "正在加载...";

    private IXListViewListener mListViewListener;

    private LinearLayout mHeaderView;
    private TextView mHeaderTextView;
    private TextView mFooterView;

    /**
     * Trigger threshold in pixels, equal to PULL_DISTANCE_DP times the screen density; at density
     * 2 this is 100 px. It is also the header text's fixed height and the footer's height.
     */
    private int mPullDistance;
    /**
     * Current height of the header's outer layout. It is kept as a float so that fractional drag
     * steps add up; 0 means the header is hidden.
     */
    private float mHeaderVisibleHeight;
    /**
     * Upward drag added up at the bottom, in pixels after damping. It only drives the footer text
     * and is cleared on release.
     */
    private float mPullUpDistance;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    /**
     * Callbacks for the two actions. Each fires once per trigger until stopRefresh or stopLoadMore
     * clears the matching flag.
     */
    public interface IXListViewListener {
        public void onRefresh();

        public void onLoadMore();
    }

    public WaterFallXListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public WaterFallXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public WaterFallXListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

        // header：外层的高度就是露出来的高度，未下拉时为0
        mHeaderTextView = new TextView(context);
        mHeaderTextView.setGravity(Gravity.CENTER);
        mHeaderTextView.setText(HEADER_NORMAL);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        // The text has a fixed height while the outer layout grows from 0. Bottom gravity keeps
        // the text at the revealed edge as the header is pulled open.
        mHeaderView.setGravity(Gravity.BOTTOM);
        mHeaderView.addView(mHeaderTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mPullDistance));
        // Starting at height 0 keeps the header hidden until the first pull.
        mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeaderView);

        // footer：上拉或点击加载更多
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText(FOOTER_NORMAL);
        mFooterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, mPullDistance));
        // Stays hidden until setPullLoadEnable(true), so a list without paging shows no footer.
        mFooterView.setVisibility(View.GONE);
        // A tap on the footer goes through the same startLoadMore checks as a pull-up.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mFooterView.setVisibility(View.GONE);
        } else {
            // Re-enabling also clears a pending load state, so the footer accepts a new trigger.
            mPullLoading = false;
            mFooterView.setText(FOOTER_NORMAL);
            mFooterView.setVisibility(View.VISIBLE);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderTextView.setText(HEADER_NORMAL);
            // Collapses the header only if a refresh was running; otherwise the call does nothing.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            // Only the text is reset; the footer stays visible for the next page.
            mFooterView.setText(FOOTER_NORMAL);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void setHeaderHeight(float height) {
        // Negative heights are clamped to 0. The int cast drops fractions for layout, while the
        // float field keeps them.
        mHeaderVisibleHeight = Math.max(0, height);
        LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = (int) mHeaderVisibleHeight;
        mHeaderView.setLayoutParams(lp);
    }

    private void startLoadMore() {
        // Prevents duplicate loads: the call is ignored when paging is off or a load is already
        // running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setText(FOOTER_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    protected boolean onEdgeDrag(float deltaY) {
        // 在顶部往下拉(或header已露出)：改变header高度
        if (mEnablePullRefresh && isAtTop() && (deltaY > 0 || mHeaderVisibleHeight > 0)) {
            // Damping: a 90 px finger movement adds 50 px of header height.
            setHeaderHeight(mHeaderVisibleHeight + deltaY / OFFSET_RADIO);
            if (!mPullRefreshing) {
                // During a refresh, the refreshing label is kept instead of switching between the
                // ready and normal labels.
                mHeaderTextView.setText(mHeaderVisibleHeight > mPullDistance ? HEADER_READY : HEADER_NORMAL);
            }
            return true;
        }
        // 在底部往上拉：记下上拉距离
        if (mEnablePullLoad && !mPullLoading && !mPullRefreshing && isAtBottom()
                && (deltaY < 0 || mPullUpDistance > 0)) {
            // deltaY is negative when pulling up, so subtracting it grows the distance; for
            // example, a deltaY of -36 adds 20.
            mPullUpDistance = Math.max(0, mPullUpDistance - deltaY / OFFSET_RADIO);
            mFooterView.setText(mPullUpDistance > mPullDistance ? FOOTER_READY : FOOTER_NORMAL);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onEdgeDragRelease() {
        boolean handled = false;
        // Three outcomes for the header. A running refresh snaps back to the threshold height. A
        // pull past the threshold starts a refresh held at that height. Anything shorter collapses
        // the header.
        if (mHeaderVisibleHeight > 0) {
            handled = true;
            if (mPullRefreshing) {
                setHeaderHeight(mPullDistance);
            } else if (mEnablePullRefresh && mHeaderVisibleHeight > mPullDistance) {
                mPullRefreshing = true;
                mHeaderTextView.setText(HEADER_REFRESHING);
                setHeaderHeight(mPullDistance);
                if (mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
            } else {
                setHeaderHeight(0);
            }
        }
        if (mPullUpDistance > 0) {
            handled = true;
            boolean load = mPullUpDistance > mPullDistance;
            // Cleared before startLoadMore, so the next gesture starts from zero whatever the
            // listener does.
            mPullUpDistance = 0;
            if (load) {
                startLoadMore();
            } else {
                mFooterView.setText(FOOTER_NORMAL);
            }
        }
        // A true result tells the base list that the header or footer consumed this release.
        return handled;
    }
}
