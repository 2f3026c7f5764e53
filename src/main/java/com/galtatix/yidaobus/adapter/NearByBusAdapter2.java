/*
 * Shows nearby bus lines as one flat list, with a station header only on the first line of each
 * run of lines at the same station. appendToList replaces the data. getView compares each item's
 * station name with the previous item's to decide the header, shows a tip row on the first item
 * only, and offers a wait button when the station is near enough. Taps on the content area and on
 * the wait button pass the row position to the listener.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.NearByBusLineItem;

import java.util.ArrayList;
import java.util.List;

public class NearByBusAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<NearByBusLineItem> mMyBusLineItems = new ArrayList<NearByBusLineItem>();
	private LayoutInflater mInflater;
	/**
	 * Invoked without a null check in both click handlers, so a listener is required before any
	 * tap.
	 */
	private OnItemClickListener mOnItemClickListener;

	public NearByBusAdapter2(Context context, OnItemClickListener onItemClickListener) {
		this.mContext = context;
		this.mOnItemClickListener = onItemClickListener;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the held list with the caller's own object. A null list is ignored.
	 */
	public void appendToList(List<NearByBusLineItem> mMyBusLineItems) {
		if (mMyBusLineItems != null) {
			this.mMyBusLineItems = mMyBusLineItems;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mMyBusLineItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyBusLineItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_near_by_bus_item, null);
			holder = new ViewHolder();
			holder.ll_station = (LinearLayout) convertView.findViewById(R.id.ll_station);
			holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			holder.tv_bus_station_name = (TextView) convertView.findViewById(R.id.tv_bus_station_name);
			holder.tv_bus_station_distance = (TextView) convertView.findViewById(R.id.tv_bus_station_distance);
			holder.rl_tip = (RelativeLayout) convertView.findViewById(R.id.rl_tip);
			holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
			holder.tv_busline_name = (TextView) convertView.findViewById(R.id.tv_busline_name);
			holder.tv_busline_detail = (TextView) convertView.findViewById(R.id.tv_busline_detail);
			holder.iv_wait_bus = (ImageView) convertView.findViewById(R.id.iv_wait_bus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NearByBusLineItem nearByBusLineItem = mMyBusLineItems.get(position);
		String currentStation = nearByBusLineItem.getStationName();
		// The first row has no previous item, so its header shows unless its own station name is
		// empty.
		String previewStation = "";
		if (position - 1 >= 0)
			previewStation = mMyBusLineItems.get(position - 1).getStationName();
		int distance = nearByBusLineItem.getDistance();
		// Lines are grouped by adjacency. For stations A, A, B at positions 0 to 2, headers show
		// at rows 0 and 2, and row 1 hides its header with GONE. The current item's station name
		// must not be null.
		if (!currentStation.equals(previewStation)) {
			holder.ll_station.setVisibility(View.VISIBLE);
			holder.tv_bus_station_name.setText(nearByBusLineItem.getStationName());
			StringBuilder sBdistance = new StringBuilder();
			sBdistance.append("约").append(distance).append("米");
			holder.tv_bus_station_distance.setText(sBdistance.toString());
		} else {
			holder.ll_station.setVisibility(View.GONE);
		}
		// Lines at stations within DISTANCE_SHOW_WAITBUS_BTN show the wait button. Its listener is
		// rebound on every bind so a recycled row reports its new position.
		if (distance <= BusConfig.DISTANCE_SHOW_WAITBUS_BTN) {
			holder.iv_wait_bus.setVisibility(View.VISIBLE);
			holder.iv_wait_bus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickListener.OnItemBtnClick(position);
				}
			});
		} else {
			holder.iv_wait_bus.setVisibility(View.GONE);
		}
		// The tip row is set in both branches so only the top of the list shows it, even on
		// recycled rows.
		if (position == 0) {
			holder.rl_tip.setVisibility(View.VISIBLE);
		} else {
			holder.rl_tip.setVisibility(View.GONE);
		}
		// Rebound on every bind so a tap reports the position this row currently shows.
		holder.rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnItemClickListener.OnItemClick(position);
			}
		});
		String busName = nearByBusLineItem.getBusName();
		holder.tv_busline_name.setText(busName);
		BusLineItem busLineItem = nearByBusLineItem.getItem();
		// Cleared when no line details exist, so a recycled row keeps no stale route text.
		if (busLineItem != null) {
			holder.tv_busline_detail.setText(busLineItem.getOriginatingStation() + " - " + busLineItem.getTerminalStation());
		} else {
			holder.tv_busline_detail.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		LinearLayout ll_station;
		RelativeLayout rl_content;
		TextView tv_bus_station_name;
		TextView tv_bus_station_distance;
		RelativeLayout rl_tip;
		TextView tv_tip;
		TextView tv_busline_name;
		TextView tv_busline_detail;
		ImageView iv_wait_bus;
	}
	
	/**
	 * OnItemClick receives the position of a tapped content area, and OnItemBtnClick the position
	 * of a tapped wait button.
	 */
	public interface OnItemClickListener{
		public void OnItemClick(int position);
		
		public void OnItemBtnClick(int position);
	}

}
