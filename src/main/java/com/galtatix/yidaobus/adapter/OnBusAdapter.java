/*
 * Shows bus lines in a ListView built on DropBaseAdapter, each row with the line name and its
 * start and end stations. appendToList replaces the data and sets whether deletion is allowed. A
 * long press checks the row and opens the inherited popup only while that flag is on, and taps go
 * to the callback when one was given.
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
import com.galtatix.yidaobus.model.OnBusLineItem;

import java.util.ArrayList;
import java.util.List;

public class OnBusAdapter extends DropBaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until appendToList supplies data.
	 */
	private List<OnBusLineItem> data = new ArrayList<OnBusLineItem>();
	/**
	 * Set only by appendToList; it decides whether a long press opens the popup.
	 */
	private boolean isDel = false;
	public OnBusAdapter(Context context, ListView listView,
			DropBaseAdapterCallBack mCallBack) {
		super(context, listView, mCallBack);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public boolean isDel() {
		return isDel;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.onbus_line_item, null);
			holder = new ViewHolder();
			holder.onBusLayout = (RelativeLayout) convertView.findViewById(R.id.data_layout);
			holder.tv_busline_name = (TextView) convertView.findViewById(R.id.tv_busline_name);
			holder.tv_busline_detail = (TextView) convertView.findViewById(R.id.tv_busline_detail);
			holder.view = convertView.findViewById(R.id.pos);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The checked row, set by the long press below, gets the selected background; both cases
		// are set because rows are recycled.
		if (mListView.getCheckedItemPosition()==position) {
			holder.onBusLayout.setBackgroundResource(R.drawable.selector_dash_white2dash_blue_selected);
		}else {
			holder.onBusLayout.setBackgroundResource(R.drawable.selector_dash_white2dash_blue);
		}
		
		final View pos = holder.view;
		
		holder.onBusLayout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// When deletion is off the long press is still consumed by returning true, but no
				// row is checked and no popup opens.
				if (isDel) {
					mListView.setItemChecked(position, true);
					notifyDataSetChanged();
					popupWindow.showAsDropDown(pos, x, y);
					currentPosition = position;
				}
				return true;
			}
		});
		
		holder.onBusLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.itemOnclick(position);
				}
			}
		});
		
		OnBusLineItem busLineItem = data.get(position);
		
		holder.tv_busline_name.setText(busLineItem.getBusLineName());
		holder.tv_busline_detail.setText(busLineItem.getOriginatingStation()+ " - "
				+ busLineItem.getTerminalStation());

		return convertView;
	}

	/**
	 * Replaces the list rather than appending; a null list is ignored, so neither the data nor the
	 * deletion flag changes.
	 */
	public void appendToList(List<OnBusLineItem> viewBusLineItems, boolean del) {
		if (viewBusLineItems == null) {
			return;
		}
        this.isDel = del;
		data = viewBusLineItems;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		RelativeLayout onBusLayout;
		TextView tv_busline_name;
		TextView tv_busline_detail;
		View view;
	}

}
