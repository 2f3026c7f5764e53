/*
 * Adapter that shows past search strings, one per row, from the caller's list. Row views are
 * reused, with the TextView kept as the tag.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtatix.yidaobus.R;

import java.util.ArrayList;

/**
 * 查询历史列表；没有历史（null）时为空列表
 */
public class HistoryAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<String> mList;

	public HistoryAdapter(Context context, ArrayList<String> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no items or rows from it.
		return mList == null ? 0 : mList.size();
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
		TextView tv_history;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.busline_history_item, null);
			tv_history = (TextView) convertView.findViewById(R.id.tv_history);
			// With a single field, the TextView itself serves as the tag instead of a holder.
			convertView.setTag(tv_history);
		} else {
			tv_history = (TextView) convertView.getTag();
		}
		tv_history.setText(mList.get(position));
		return convertView;
	}
}
