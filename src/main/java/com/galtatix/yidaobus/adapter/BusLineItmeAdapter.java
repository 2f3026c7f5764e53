/*
 * Adapter that lists a line's stations as a one-based index and a station name, read by position
 * from the caller's list of strings. Row views are reused, with their TextViews cached in a
 * ViewHolder tag.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtatix.yidaobus.R;

import java.util.List;

/**
 * 一条线路的站点列表：序号和站名
 */
public class BusLineItmeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<String> mList;

	public BusLineItmeAdapter(Context context, List<String> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched. Recycled rows reuse the holder, so both fields
		// must be set again below for the new position.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.busline_station_item, null);
			holder = new ViewHolder();
			holder.tv_station_index = (TextView) convertView.findViewById(R.id.tv_station_index);
			holder.tv_station_name = (TextView) convertView.findViewById(R.id.tv_station_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Positions start at 0, so the first station shows as 1.
		holder.tv_station_index.setText(String.valueOf(position + 1));
		holder.tv_station_name.setText(mList.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_station_index;
		TextView tv_station_name;
	}
}
