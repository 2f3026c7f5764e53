/*
 * Pager adapter whose pages are ready-made GridViews. instantiateItem adds the stored GridView for
 * a position to the pager and returns it as the page key, and destroyItem removes it. The same
 * view objects are attached and detached as pages come and go.
 */
package com.galtatix.yidaobus.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情页：每页一个表情 GridView
 */
public class FacePagerAdapter extends PagerAdapter {

	private List<GridView> mGridViews = new ArrayList<GridView>();

	public void appendToList(List<GridView> gridViews) {
		// Adds pages after the existing ones.
		mGridViews.addAll(gridViews);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mGridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gv = mGridViews.get(position);
		container.addView(gv);
		return gv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
