// Stand-in for the PLA library's MultiColumnListView, which no registry serves: a small vertical
// list that lays its adapter's items into two columns (each item goes to the shorter column), with
// full-width header and footer views, touch scrolling with fling, and item clicks reported with the
// adapter position. Subclasses get the drags at the top and bottom edges through onEdgeDrag.
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

/**
 * Lays every adapter item into two columns, with full-width headers above and full-width footers
 * below, and scrolls the whole content by moving its own scroll offset. fillItems rebuilds the
 * item views when the adapter is set or reports a change. onMeasure and onLayout both go through
 * placeChildren, which puts each item under the column whose bottom is higher; unless the height
 * is exact, the list takes the content's height. Drags scroll within 0..getMaxScrollY unless
 * onEdgeDrag takes the step, a released drag flings through the OverScroller that computeScroll
 * follows, and a tap without a drag reports the item under it.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

    private static final int COLUMN_COUNT = 2;

    private ListAdapter mAdapter;
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    // item views by adapter position, with the view type each was made for
    private final ArrayList<View> mItemViews = new ArrayList<View>();
    private final ArrayList<Integer> mItemTypes = new ArrayList<Integer>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    private int mContentHeight;
    private OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mIsBeingDragged;

    public MultiColumnListView(Context context) {
        super(context);
        init(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(v);
        addView(v);
    }

    public void addFooterView(View v) {
        mFooterViews.add(v);
        addView(v);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mScroller.abortAnimation();
        scrollTo(0, 0);
        fillItems();
    }

    /**
     * Asks the adapter for every item's view, handing back the view that showed the same position
     * before as convertView when its type matches.
     */
    private void fillItems() {
        // Each adapter position gets its view here at once, and every one stays a child. PLA, like
        // Android's ListView, makes views only for the rows on screen and recycles the rest.
        ArrayList<View> oldViews = new ArrayList<View>(mItemViews);
        ArrayList<Integer> oldTypes = new ArrayList<Integer>(mItemTypes);
        for (View v : oldViews) {
            removeViewInLayout(v);
        }
        mItemViews.clear();
        mItemTypes.clear();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = mAdapter.getItemViewType(i);
            View convertView = null;
            if (i < oldViews.size() && oldTypes.get(i) == type) {
                convertView = oldViews.get(i);
            }
            View child = mAdapter.getView(i, convertView, this);
            LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, lp, true);
            mItemViews.add(child);
            mItemTypes.add(type);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int columnWidth = innerWidth / COLUMN_COUNT;
        for (View v : mHeaderViews) {
            measureItem(v, innerWidth);
        }
        for (View v : mItemViews) {
            measureItem(v, columnWidth);
        }
        for (View v : mFooterViews) {
            measureItem(v, innerWidth);
        }
        mContentHeight = placeChildren(false);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(mContentHeight, heightSize);
        } else {
            height = mContentHeight;
        }
        setMeasuredDimension(width, height);
    }

    private void measureItem(View child, int width) {
        if (child.getVisibility() == GONE) {
            return;
        }
        LayoutParams lp = child.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mContentHeight = placeChildren(true);
        int maxScrollY = getMaxScrollY();
        if (getScrollY() > maxScrollY) {
            scrollTo(0, maxScrollY);
        }
    }

    /**
     * Walks headers, items (each into the column whose bottom is highest) and footers in content
     * coordinates, laying them out when layout is true; returns the content height.
     */
    private int placeChildren(boolean layout) {
        int left = getPaddingLeft();
        int innerWidth = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int columnWidth = innerWidth / COLUMN_COUNT;
        int y = getPaddingTop();
        for (View v : mHeaderViews) {
            y = placeFullWidth(v, left, y, layout);
        }
        int[] columnBottoms = new int[COLUMN_COUNT];
        for (int c = 0; c < COLUMN_COUNT; c++) {
            columnBottoms[c] = y;
        }
        for (View v : mItemViews) {
            if (v.getVisibility() == GONE) {
                continue;
            }
            int column = 0;
            for (int c = 1; c < COLUMN_COUNT; c++) {
                if (columnBottoms[c] < columnBottoms[column]) {
                    column = c;
                }
            }
            int itemLeft = left + column * columnWidth;
            int itemTop = columnBottoms[column];
            if (layout) {
                v.layout(itemLeft, itemTop, itemLeft + v.getMeasuredWidth(), itemTop + v.getMeasuredHeight());
            }
            columnBottoms[column] = itemTop + v.getMeasuredHeight();
        }
        for (int c = 0; c < COLUMN_COUNT; c++) {
            y = Math.max(y, columnBottoms[c]);
        }
        for (View v : mFooterViews) {
            y = placeFullWidth(v, left, y, layout);
        }
        return y + getPaddingBottom();
    }

    private int placeFullWidth(View v, int left, int top, boolean layout) {
        if (v.getVisibility() == GONE) {
            return top;
        }
        if (layout) {
            v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        }
        return top + v.getMeasuredHeight();
    }

    protected int getMaxScrollY() {
        return Math.max(0, mContentHeight - getHeight());
    }

    protected boolean isAtTop() {
        return getScrollY() <= 0;
    }

    protected boolean isAtBottom() {
        return getScrollY() >= getMaxScrollY();
    }

    /**
     * Called for each drag step before the list scrolls; deltaY is the finger's move (positive
     * downwards). Returning true takes the step, so the list does not scroll by it.
     */
    protected boolean onEdgeDrag(float deltaY) {
        return false;
    }

    /**
     * Called when a drag ends; returning true means the drag was taken, so no fling follows.
     */
    protected boolean onEdgeDragRelease() {
        return false;
    }

    private void scrollByClamped(int dy) {
        int y = Math.max(0, Math.min(getScrollY() + dy, getMaxScrollY()));
        scrollTo(0, y);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = Math.max(0, Math.min(mScroller.getCurrY(), getMaxScrollY()));
            scrollTo(0, y);
            postInvalidateOnAnimation();
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mIsBeingDragged = !mScroller.isFinished();
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                releaseVelocityTracker();
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mIsBeingDragged = !mScroller.isFinished();
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    mLastY = ev.getY();
                }
                if (mIsBeingDragged) {
                    float deltaY = ev.getY() - mLastY;
                    mLastY = ev.getY();
                    if (!onEdgeDrag(deltaY)) {
                        scrollByClamped(Math.round(-deltaY));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    if (!onEdgeDragRelease()) {
                        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        int velocityY = (int) mVelocityTracker.getYVelocity();
                        if (Math.abs(velocityY) > mMinFlingVelocity) {
                            mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getMaxScrollY());
                            postInvalidateOnAnimation();
                        }
                    }
                } else {
                    performTap(ev.getX() + getScrollX(), ev.getY() + getScrollY());
                }
                mIsBeingDragged = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    onEdgeDragRelease();
                }
                mIsBeingDragged = false;
                releaseVelocityTracker();
                break;
        }
        return true;
    }

    /**
     * Finds the item under the point (content coordinates) and reports its adapter position.
     */
    private void performTap(float x, float y) {
        for (int position = 0; position < mItemViews.size(); position++) {
            View child = mItemViews.get(position);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }
}
