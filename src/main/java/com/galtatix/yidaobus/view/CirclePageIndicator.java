/*
 * Draws one dot per ViewPager page, centred in the view, with the current page filled in blue and
 * the others in translucent white. setViewPager registers this view as the pager's page-change
 * listener, so onPageSelected can update mCurrentPage and redraw. Every pager callback is then
 * forwarded to the listener given to setOnPageChangeListener. setViewPager must be called before
 * setCurrentItem, because setCurrentItem dereferences the pager.
 */
package com.galtatix.yidaobus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的圆点指示器，当前页为实心圆
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels. For example, at density 2 it is 8 px, which makes the step
		// between dot centres 24 px.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		mPaintPage.setColor(0x88FFFFFF);
		mPaintFill.setColor(0xFF1E88E5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float step = mRadius * 3;
		// left is the centre of the first dot, chosen so the row is centred. For example, width
		// 200, step 24 and 3 pages give (200 - 48) / 2 = 76, so the centres are 76, 100 and 124.
		float left = (getWidth() - step * (count - 1)) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// This replaces any listener already on the pager. Code that needs page events must
		// register through this view's setOnPageChangeListener instead.
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
