/*
 * List adapter that shows one name per row from a caller-supplied list of any type. AMap
 * BusLineItem entries show their line name; anything else shows its string form. Rows reuse
 * inflated views through a ViewHolder kept in the view's tag.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.galtatix.yidaobus.R;

import java.util.List;

/**
 * 公交线路搜索结果列表：每行一个线路名（高德 BusLineItem 显示线路名，其它显示 toString）
 */
public class BusLineAdapter<T> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> mList;

	public BusLineAdapter(Context context, List<T> list) {
		mInflater = LayoutInflater.from(context);
		// The caller's list is held by reference, so the caller must call notifyDataSetChanged
		// after changing it.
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
		// Only a new row is inflated and searched for its TextView; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.busline_list_item, null);
			holder = new ViewHolder();
			holder.tv_busline_name = (TextView) convertView.findViewById(R.id.tv_busline_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T item = mList.get(position);
		if (item instanceof BusLineItem) {
			holder.tv_busline_name.setText(((BusLineItem) item).getBusLineName());
		} else {
			// String.valueOf turns a null entry into the text "null" instead of throwing.
			holder.tv_busline_name.setText(String.valueOf(item));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_busline_name;
	}
}
