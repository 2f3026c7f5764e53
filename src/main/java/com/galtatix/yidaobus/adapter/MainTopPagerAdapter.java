/*
 * Pager adapter for the home screen's top banner. Each page is a new center-cropped ImageView. It
 * shows a placeholder while Universal Image Loader fetches the picture from its image URL. A tap
 * opens the picture's link with an ACTION_VIEW intent when a link is set. appendToList adds
 * pictures to the ones already held and ignores null.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.model.SlidePic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页顶部轮播图，点击打开图片的链接
 */
public class MainTopPagerAdapter extends PagerAdapter {
	private Context mContext;
	private List<SlidePic> mSlidePics = new ArrayList<SlidePic>();

	public MainTopPagerAdapter(Context context) {
		mContext = context;
	}

	public void appendToList(List<SlidePic> list) {
		if (list == null) {
			return;
		}
		mSlidePics.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSlidePics.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final SlidePic slidePic = mSlidePics.get(position);
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder stays until the asynchronous load replaces it.
		imageView.setImageResource(R.drawable.loading_default);
		ImageLoader.getInstance().displayImage(slidePic.getImageUrl(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty or null link, a tap does nothing.
				if (!TextUtils.isEmpty(slidePic.getUrl())) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(slidePic.getUrl())));
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key from instantiateItem is the ImageView itself, so it can be removed directly.
		container.removeView((View) object);
	}
}
