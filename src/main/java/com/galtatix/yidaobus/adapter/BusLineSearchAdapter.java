/*
 * Lists history bus lines in a ListView with each line's name and its first and last stations, on
 * top of DropBaseAdapter, which supplies the inflater, list view, callback, vibrator, popup
 * window, offsets and currentPosition. A tap reports the row position to the callback. A long
 * press works only in delete mode, set by appendToList: it checks the row, redraws so its
 * background changes, vibrates, shows the popup and records the position.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.model.HistoryViewBusLineItem;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearchAdapter extends DropBaseAdapter {

	private List<HistoryViewBusLineItem> mBusLineItems = new ArrayList<HistoryViewBusLineItem>();

	/**
	 * Delete mode; set only by appendToList and read by the long-press listener.
	 */
	private boolean mDel = false;

	public BusLineSearchAdapter(Context context, ListView listview, DropBaseAdapterCallBack callBack) {
		super(context, listview, callBack);
	}

	/**
	 * Replaces the whole list rather than appending; a null list is ignored and leaves both the
	 * old items and the old mode in place.
	 */
	public void appendToList(List<HistoryViewBusLineItem> busLineItems, boolean del) {
		if (busLineItems != null) {
			mDel = del;
			mBusLineItems = busLineItems;
			notifyDataSetChanged();

		}
	}

	@Override
	public int getCount() {
		return mBusLineItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mBusLineItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_bus_line_search_item, null);
			holder = new ViewHolder();
			holder.tv_busline_name = (TextView) convertView.findViewById(R.id.tv_busline_name);
			holder.tv_busline_detail = (TextView) convertView.findViewById(R.id.tv_busline_detail);
			holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HistoryViewBusLineItem busLineItem = mBusLineItems.get(position);

		holder.tv_busline_name.setText(busLineItem.getBusLineName());
		// The detail line joins the two stations with " - ", for example "A - B".
		holder.tv_busline_detail.setText(busLineItem.getOriginatingStation() + " - " + busLineItem.getTerminalStation());

		// The background is chosen on every bind, so a recycled row does not keep the checked
		// look.
		if (mListView.getCheckedItemPosition() == position) {
			holder.rl_item.setBackgroundResource(R.drawable.dash_corner_gray_solid_blue);
		} else {
			holder.rl_item.setBackgroundResource(R.drawable.selector_dash_white2dash_blue);
		}
		final View item = holder.view;
		holder.rl_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mDel) {// 处于编辑状态才触发长按
					// Checking the row and refreshing redraws it with the checked background; the
					// popup opens under the row's marker view at offsets x and y, and the position
					// is kept in currentPosition.
					mListView.setItemChecked(position, true);
					notifyDataSetChanged();
					vibrator.vibrate(30);
					popupWindow.showAsDropDown(item, x, y);
					currentPosition = position;
				}
				// Returning false leaves the event unconsumed, so the tap listener below can still
				// fire after a long press.
				return false;
			}
		});
		holder.rl_item.setOnClickListener(new View.OnClickListener() {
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

		TextView tv_busline_name;
		TextView tv_busline_detail;
		RelativeLayout rl_item;
		View view;
	}

}
