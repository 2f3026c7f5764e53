/*
 * Lists bus-station points of interest in a plain list, each with its title and distance, and
 * marks one row as chosen. appendToList swaps in both the items and the chosen index, then
 * redraws, and getView compares each position with that index to show or hide the choice tag.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.galtatix.yidaobus.R;

import java.util.ArrayList;
import java.util.List;

public class NearByBusPopAdapter extends BaseAdapter {

	private List<PoiItem> mPoiItems = new ArrayList<PoiItem>();

	/**
	 * Index of the row that shows the choice tag; it starts at 0, so the first row is marked until
	 * appendToList sets another, and an index outside the list marks no row.
	 */
	private int mPosition = 0;

	private LayoutInflater mInflater;

	public NearByBusPopAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the items instead of appending; a null list is ignored and neither the items nor
	 * the chosen index change.
	 */
	public void appendToList(List<PoiItem> poiItems, int position) {
		if (poiItems == null) {
			return;
		}

		mPosition = position; 
		mPoiItems = poiItems;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPoiItems.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_near_by_bus_pop_item,
					null);
			holder = new ViewHolder();
			holder.rl_content = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			holder.tv_bus_station_name = (TextView) convertView
					.findViewById(R.id.tv_bus_station_name);
			holder.tv_bus_station_distance = (TextView) convertView
					.findViewById(R.id.tv_bus_station_distance);
			holder.tv_chioce_tag = (TextView) convertView
					.findViewById(R.id.tv_chioce_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoiItem poiItem = mPoiItems.get(position);

		holder.tv_bus_station_name.setText(poiItem.getTitle());

		// Builds the same distance text as the group rows, for example 120 becomes 约120米.
		int distance = poiItem.getDistance();
		StringBuilder sBdistance = new StringBuilder();
		sBdistance.append("约").append(distance).append("米");
		holder.tv_bus_station_distance.setText(sBdistance.toString());
		// Both branches are set because a recycled row may still show the tag from another
		// position.
		if (mPosition == position) {
			holder.tv_chioce_tag.setVisibility(View.VISIBLE);
		}else{
			holder.tv_chioce_tag.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout rl_content;
		TextView tv_bus_station_name;
		TextView tv_bus_station_distance;
		TextView tv_chioce_tag;
	}

}
