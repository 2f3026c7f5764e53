/*
 * Lists collected bus lines in a ListView with each line's name, service time range and city, on
 * top of DropBaseAdapter for the inflater, list view, callback, vibrator, popup window, offsets
 * and currentPosition. A tap reports the row position to the callback. A long press always checks
 * the row, redraws it, vibrates, opens the popup and records the position, with no mode to switch
 * it off.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.model.ViewBusLineItem;

import java.util.ArrayList;
import java.util.List;

public class CollectBusLineAdatper extends DropBaseAdapter {

	private List<ViewBusLineItem> mBusLineItems = new ArrayList<ViewBusLineItem>();

	public CollectBusLineAdatper(Context context, ListView listview, DropBaseAdapterCallBack callBack) {
		super(context, listview, callBack);
	}

	/**
	 * Replaces the whole list; a null list is ignored and the old items stay.
	 */
	public void appendToList(List<ViewBusLineItem> busLineItems) {
		if (busLineItems != null) {
			mBusLineItems = busLineItems;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mBusLineItems.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the row's ViewBusLineItem.
	 */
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
			convertView = mInflater.inflate(R.layout.listview_collect_line_item, null);
			holder = new ViewHolder();
			holder.tv_busline_name = (TextView) convertView.findViewById(R.id.tv_busline_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewBusLineItem busLineItem = mBusLineItems.get(position);
		
		holder.tv_busline_name.setText(busLineItem.getBusLineName());
		
		String startTime = busLineItem.getStartTime();
		String endTime = busLineItem.getEndTime();
		// Time is shown only when both ends are present; otherwise it is cleared, so a recycled row
		// does not keep the text of an earlier line. The city row works the same way.
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			StringBuilder time = new StringBuilder();
			// Start "06:00" and end "22:30" give "06:00-22:30".
			time.append(startTime).append("-").append(endTime);
			holder.tv_time.setText(time.toString());
		}else{
			holder.tv_time.setText("");
		}
		
		String city = busLineItem.getCity();
		if(!TextUtils.isEmpty(city)){
			holder.tv_city.setText(city);
		}else{
			holder.tv_city.setText("");
		}
		
		// The background is chosen on every bind, so a recycled row does not keep the checked
		// look.
		if (mListView.getCheckedItemPosition() == position) {
			holder.ll_item.setBackgroundResource(R.drawable.dash_corner_gray_solid_blue);
		} else {
			holder.ll_item.setBackgroundResource(R.drawable.selector_dash_white2dash_blue);
		}
		final View item = holder.view;
		holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Checking the row and refreshing redraws it with the checked background; the
				// popup opens under the row's marker view at offsets x and y, and the position is
				// kept in currentPosition.
				mListView.setItemChecked(position, true);
				notifyDataSetChanged();
				vibrator.vibrate(30);
				popupWindow.showAsDropDown(item, x, y);
				currentPosition = position;
				// Returns true, so the long press consumes the event and no click follows.
				return true;
			}
		});
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap reports only the position; nothing happens when no callback was given.
				if (mCallBack != null) {
					mCallBack.itemOnclick(position);
				}
			}
		});

		return convertView;
	}
		
	static class ViewHolder {
		TextView tv_busline_name;
		TextView tv_city;
		TextView tv_time;
		TextView tv_price;
		LinearLayout ll_item;
		View view;
	}
}
