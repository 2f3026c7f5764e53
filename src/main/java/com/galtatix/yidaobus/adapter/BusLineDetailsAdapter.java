/*
 * Shows the stations of one bus line as list rows, each with the station name, waiting-person
 * count, a start, middle or end marker and an alarm-clock button. A row where a bus is leaving or
 * coming, or where a bus is present, shows a position icon and the bus distance; a present bus
 * also turns the name and distance red. Taps on the clock go to the ItemClickListener with the
 * row's ImageView, and updateItem clears an item's notify flag so the clock drawable resets on the
 * next bind. The second constructor also keeps the line's name and id and fetches the shared
 * Volley request queue; errorListener logs a Volley error and shows it in a toast.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.model.BusRunning;
import com.galtatix.yidaobus.net.VolleyTool;
import com.galtatix.yidaobus.utils.Logger;
import com.galtatix.yidaobus.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BusLineDetailsAdapter extends BaseAdapter {
	private static final String TAG = BusLineDetailsAdapter.class.getSimpleName();
	private Context mContext;
	/**
	 * Holds the caller's list itself, so addItem and updateItem change that list.
	 */
	private List<BusLineStationItem> datas;
	private ItemClickListener itemClickListener;
	private int size;
	private String busName;
	private String busId;
	private boolean isLoad = false;


	private RequestQueue mRequestQueue;

	/**
	 * Gets the row's item, its position and the clock ImageView, so the caller can change that
	 * icon directly.
	 */
	public interface ItemClickListener {
		public void itemClick(BusLineStationItem item, int position, ImageView view);
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		private TextView txtStageName;
		private TextView txtAction;
		private TextView txtDistance;
		private TextView txtWaitingPersonCount;
		private ImageView imgBtonClock;
		private ImageView imgPoint;
		private LinearLayout notifyLayout;
		private ImageView imgposIcon;
	}

	public BusLineDetailsAdapter(Context mContext, List<BusLineStationItem> datas, ItemClickListener callback) {
		this.mContext = mContext;
		this.datas = datas;
		this.itemClickListener = callback;
		// size is fixed when the adapter is built; the end-station icon follows getCount, which
		// reads datas live, so it moves to a row added by addItem.
		size = datas.size();

	}

	public BusLineDetailsAdapter(Context mContext, List<BusLineStationItem> datas, String busName, String busId, ItemClickListener callback) {
		this.mContext = mContext;
		this.datas = datas;
		this.itemClickListener = callback;
		size = datas.size();
		this.busId = busId;
		this.busName = busName;
		mRequestQueue = VolleyTool.getInstance(mContext).getRequestQueue();
	}

	public void addItem(BusLineStationItem item) {
		if (item != null) {
			// A null list is replaced by an empty one before the first add.
			if (datas == null) {
				datas = new ArrayList<BusLineStationItem>();
			}
			// contains uses the item's equals, so an equal item is not added twice and no refresh
			// follows.
			if (!datas.contains(item)) {
				datas.add(item);
				notifyDataSetChanged();
			}
		}
	}

	public void updateItem(BusLineStationItem item) {
		// The stored equal item gets its notify flag cleared, not the one passed in; if none is
		// found nothing changes and no refresh happens.
		if (datas.contains(item)) {
			datas.get(datas.indexOf(item)).setNotify(false);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when rows are added in front.
		return position;
	}

	private Drawable getDrawable(int id) {
		return mContext.getResources().getDrawable(id);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.busline_details_item_layout, null);
			holder.txtStageName = (TextView) convertView.findViewById(R.id.txt_stage_name);
			holder.imgPoint = (ImageView) convertView.findViewById(R.id.img_stage_icon);
			holder.notifyLayout = (LinearLayout) convertView.findViewById(R.id.notify_layout);
			holder.imgposIcon = (ImageView) convertView.findViewById(R.id.img_pos_icon);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
			holder.txtWaitingPersonCount = (TextView) convertView.findViewById(R.id.txt_waiting_persons);
			holder.imgBtonClock = (ImageView) convertView.findViewById(R.id.imgbtn_alarm_clock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Logger.d(TAG, "position : " + position);

		// Final so the click listener below can capture the row's item.
		final BusLineStationItem item = datas.get(position);

		// The notify layout and icon set here are overridden by the isBus branch below when the bus
		// is at the station; otherwise they stay.
		if (BusRunning.LEAVING == item.getBusRunning()) {
			holder.notifyLayout.setVisibility(View.VISIBLE);
			holder.imgposIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.last_pos_icon));
			holder.txtDistance.setText(getStr(item.getBusDistance()));
		} else if (BusRunning.COMMING == item.getBusRunning()) {
			holder.notifyLayout.setVisibility(View.VISIBLE);
			holder.imgposIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.next_pos_icon));
			holder.txtDistance.setText(getStr(item.getBusDistance()));
		} else {
			holder.notifyLayout.setVisibility(View.INVISIBLE);
		}
		holder.txtStageName.setSelected(true);
		if (item.isBus()) {
			holder.txtStageName.setTextColor(Color.RED);
			holder.txtDistance.setTextColor(Color.RED);
			holder.notifyLayout.setVisibility(View.VISIBLE);
			holder.imgposIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.next_pos_icon));
			holder.txtDistance.setText(getStr(item.getBusDistance()));
		} else {
			if (BusRunning.NONE == item.getBusRunning())
				holder.notifyLayout.setVisibility(View.INVISIBLE);
			// Resetting to black stops a recycled row that showed a bus from keeping its red name.
			holder.txtStageName.setTextColor(Color.BLACK);
		}
		holder.txtStageName.setText(item.getStageName());
		String content = mContext.getResources().getString(R.string.person_count, item.getWaitingPersonsCount());
		holder.txtWaitingPersonCount.setText(content);
		// The first row hides the alarm clock; every other row shows it, also a recycled view.
		if (position == 0) {
			holder.imgBtonClock.setVisibility(View.INVISIBLE);
			holder.imgPoint.setImageDrawable(getDrawable(R.drawable.start_pos_9));
		} else if (position == getCount() - 1) {
			holder.imgPoint.setImageDrawable(getDrawable(R.drawable.end_pos_9));
			holder.imgBtonClock.setVisibility(View.VISIBLE);
		} else {
			holder.imgPoint.setImageDrawable(getDrawable(R.drawable.middle_pos));
			holder.imgBtonClock.setVisibility(View.VISIBLE);
		}
		// The clock drawable follows the item's notify flag on every bind, which is how
		// updateItem's change becomes visible.
		boolean isNotify = item.isNotify();
		if (isNotify) {
			holder.imgBtonClock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_clock_pressed));
		} else {
			holder.imgBtonClock.setImageDrawable(mContext.getResources().getDrawable(R.drawable.alarm_clock));
		}
		final ImageView waitingBtn = holder.imgBtonClock;
		// A new listener is set on each bind, replacing one from a recycled row, so a tap reports
		// this row's item and position.
		holder.imgBtonClock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.itemClick(item, position, waitingBtn);
			}
		});

		return convertView;
	}

	/**
	 * Formats the distance into the bus_distance string resource as a single int argument, for
	 * example 350.
	 */
	private String getStr(int distance) {
		return String.format(mContext.getResources().getString(R.string.bus_distance), distance);
	}

	/**
	 * Logs the Volley error's message and shows it in a short toast after a fixed prefix.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String errorMsg = error.getMessage();
			Logger.d(TAG, "error : " + errorMsg);
			ToastUtil.shortShow(mContext, "获取错误 : " + error.getMessage());
		}
	};

}
