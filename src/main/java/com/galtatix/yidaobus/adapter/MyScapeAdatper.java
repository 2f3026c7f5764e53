/*
 * Binds a list of photo records to list rows, each showing a comment, a place, a day and month
 * date label, and a thumbnail loaded from the server. The caller hands over a whole list through
 * appendToList, and getView reads it by position. getView compares each item's day with the
 * previous item's, so only the first photo of a run shows the date. A long press marks the row
 * checked in the shared list view and redraws, so getView paints the highlight, then opens the
 * base class's popup. A tap forwards the position to the callback.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.PhotoItem;
import com.galtatix.yidaobus.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MyScapeAdatper extends DropBaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 before any data is supplied.
	 */
	private List<PhotoItem> mPhotoItems = new ArrayList<PhotoItem>();

	private DisplayImageOptions options;

	public MyScapeAdatper(Context context, ListView mListView,
			DropBaseAdapterCallBack callBack) {
		super(context, mListView, callBack);
		// Thumbnails are cached in memory and on disk and decoded as RGB_565 with power-of-two
		// subsampling. The default loading drawable shows until an image is ready.
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).showStubImage(R.drawable.loading_img_detail_default).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * Swaps in the caller's list object itself rather than adding to the current one. A null list
	 * is ignored and the old rows stay.
	 */
	public void appendToList(List<PhotoItem> mPhotoItems) {
		if (mPhotoItems != null) {
			this.mPhotoItems = mPhotoItems;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return this.mPhotoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_myscape_item, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time_day = (TextView) convertView.findViewById(R.id.tv_time_day);
			holder.tv_time_month = (TextView) convertView.findViewById(R.id.tv_time_month);
			holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
			holder.iv_scape = (ImageView) convertView.findViewById(R.id.iv_scape);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoItem photoItem = this.mPhotoItems.get(position);
		long uploadTime = photoItem.getUploadTime();
		String content = photoItem.getComment();
		String place = photoItem.getLocation();

		// A blank string, not null, is set so a recycled row's old comment is overwritten.
		if (content == null) {
			content = "";
		}

		holder.tv_content.setText(content);

		// A null or empty place falls back to the unknown string.
		if (TextUtils.isEmpty(place)) {
			place = this.mContext.getResources().getString(R.string.unknown);
		}

		holder.tv_place.setText(place);

		// An item whose day string matches the previous item's hides both date labels. INVISIBLE
		// keeps their space, so rows stay aligned. For example, if items 0 and 1 fall on the same
		// day, only row 0 shows a date. Only adjacent items are compared, so same-day photos share
		// one date label only when they are consecutive.
		if (position > 0 && TimeUtil.pareTimeMyScapeDay(uploadTime).equals(TimeUtil.pareTimeMyScapeDay(mPhotoItems.get(position - 1).getUploadTime()))) {
			holder.tv_time_day.setVisibility(View.INVISIBLE);
			holder.tv_time_month.setVisibility(View.INVISIBLE);
		} else {
			holder.tv_time_day.setVisibility(View.VISIBLE);
			holder.tv_time_month.setVisibility(View.VISIBLE);
			// For an upload from today, the day number is hidden entirely and the month label
			// shows the today text.
			if (TimeUtil.isToday(uploadTime)) {
				holder.tv_time_day.setVisibility(View.GONE);
				holder.tv_time_month.setText(R.string.text_today);
			} else {
				holder.tv_time_day.setText(TimeUtil.pareTimeMyScapeDay(uploadTime));
				holder.tv_time_month.setText(TimeUtil.pareTimeMyScapeMonth(uploadTime));
			}
		}
		// The background is set in both branches because a recycled row may still carry another
		// position's highlight.
		if (this.mListView.getCheckedItemPosition() == position) {
			holder.ll_item.setBackgroundResource(R.drawable.border_bottom_white_solid_blue);
		} else {
			holder.ll_item.setBackgroundResource(R.drawable.selector_myscape_item);
		}

		// The image URL is the base URL concatenated with the item's thumbnail path.
		ImageLoader.getInstance().displayImage(BusConfig.URL_BASE + photoItem.getThumbnailPath(), holder.iv_scape, options);

		final View item = holder.view;
		// Listeners are reattached on every bind because a recycled row must report its new
		// position. A long press checks this row, redraws for the highlight, vibrates for 30 ms,
		// anchors the popup at the holder's view with offsets x and y, and stores the position in
		// currentPosition. Returning false leaves the long press unconsumed.
		holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mListView.setItemChecked(position, true);
				notifyDataSetChanged();
				vibrator.vibrate(30);
				popupWindow.showAsDropDown(item, x, y);
				currentPosition = position;
				return false;
			}
		});
		// The tap is forwarded only when a callback was given.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.itemOnclick(position);
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tv_time_day;
		TextView tv_time_month;
		TextView tv_place;
		TextView tv_content;
		ImageView iv_scape;
		LinearLayout ll_item;
		View view;
	}
}
