/*
 * Pager adapter for the first-launch guide. It shows three fixed drawables, each in a new
 * ImageView stretched with FIT_XY to fill the page. Each view is added in instantiateItem and
 * removed in destroyItem.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtatix.yidaobus.R;

/**
 * 首次启动的引导页
 */
public class SlidePagerAdapter extends PagerAdapter {
	private static final int[] PAGES = { R.drawable.slide_page_1, R.drawable.slide_page_2,
			R.drawable.slide_page_3 };
	private Context mContext;

	public SlidePagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// The page count follows the PAGES array, so adding a drawable there adds a page.
		return PAGES.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(PAGES[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
