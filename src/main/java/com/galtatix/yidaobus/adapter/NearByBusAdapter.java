/*
 * Feeds an expandable list in which each group is a nearby station and each child is a bus line
 * stopping there. Groups and children arrive together through appendToList as parallel lists: the
 * child list at index i belongs to group i, and every child getter relies on that pairing. Group
 * rows show the station name, distance and bus summary, with an arrow that matches the expansion
 * state. Child rows show the line name, its start and end stations, and a wait button for close
 * stations. Taps on a child's content area and on its wait button go to the callback with the
 * group and child positions.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.config.BusConfig;
import com.galtatix.yidaobus.model.NearByBusGroup;
import com.galtatix.yidaobus.model.NearByBusLineItem;

import java.util.ArrayList;
import java.util.List;

public class NearByBusAdapter extends BaseExpandableListAdapter {

	private List<NearByBusGroup> mGroups = new ArrayList<NearByBusGroup>();
	/**
	 * The outer index must line up with mGroups. An empty outer list makes every group report no
	 * children.
	 */
	private List<List<NearByBusLineItem>> mChildrens = new ArrayList<List<NearByBusLineItem>>();

	private LayoutInflater mInflater;

	/**
	 * Used here only to expand the first group when a single station is loaded.
	 */
	private ExpandableListView mrefreshableView;

	private NearByBusAdapterCallBack mCallBack;

	public NearByBusAdapter(Context context, ExpandableListView refreshableView, NearByBusAdapterCallBack callBack) {
		this.mInflater = LayoutInflater.from(context);
		this.mrefreshableView = refreshableView;
		this.mCallBack = callBack;
	}

	/**
	 * Both lists are replaced by reference, and only when neither is null. Expansion runs after
	 * notifyDataSetChanged so the list view already knows about the new group. With exactly one
	 * station it opens automatically; two or more stay collapsed.
	 */
	public void appendToList(List<NearByBusGroup> groups, List<List<NearByBusLineItem>> nearByBusLineItems) {
		if (groups != null && nearByBusLineItems != null) {
			mGroups = groups;
			mChildrens = nearByBusLineItems;
			notifyDataSetChanged();
			if (groups.size() == 1) {
				mrefreshableView.expandGroup(0);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// When groups exist but the outer child list is empty, this returns 0 instead of calling
		// get. Otherwise the group's child list must exist.
		return mChildrens.size() == 0 ? 0 : mChildrens.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildrens.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_near_bus_group_item, null);
			holder = new GroupViewHolder();
			holder.tv_station_name = (TextView) convertView.findViewById(R.id.tv_station_name);
			holder.tv_station_distance = (TextView) convertView.findViewById(R.id.tv_station_distance);
			holder.tv_buses = (TextView) convertView.findViewById(R.id.tv_buses);
			holder.right_icon = (ImageView) convertView.findViewById(R.id.right_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		NearByBusGroup group = this.mGroups.get(groupPosition);
		holder.tv_station_name.setText(group.getStationName());
		// The distance number is wrapped in fixed literal text before and after it.
		holder.tv_station_distance.setText("约" + group.getDistance() + "米");
		holder.tv_buses.setText(group.getBuses());
		// The arrow icon is set on every bind because a recycled group row may come from a group
		// in the opposite state.
		if (isExpanded) {
			holder.right_icon.setImageResource(R.drawable.arrow_down1);
		} else {
			holder.right_icon.setImageResource(R.drawable.arrow_right1);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ChildrenViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_near_bus_child_item, null);
			holder = new ChildrenViewHolder();
			holder.tv_busline_name = (TextView) convertView.findViewById(R.id.tv_busline_name);
			holder.tv_busline_detail = (TextView) convertView.findViewById(R.id.tv_busline_detail);
			holder.iv_wait_bus = (ImageView) convertView.findViewById(R.id.iv_wait_bus);
			holder.ll_top_filling = (LinearLayout) convertView.findViewById(R.id.ll_top_filling);
			holder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(holder);
		} else {
			holder = (ChildrenViewHolder) convertView.getTag();
		}
		NearByBusLineItem nearByBusLineItem = mChildrens.get(groupPosition).get(childPosition);
		// Only the first child of each group shows the top filler, so it appears once above each
		// group's children.
		if (childPosition == 0) {
			holder.ll_top_filling.setVisibility(View.VISIBLE);
		} else {
			holder.ll_top_filling.setVisibility(View.GONE);
		}
		int distance = nearByBusLineItem.getDistance();
		// Lines at stations within DISTANCE_SHOW_WAITBUS_BTN get the wait button. Its listener
		// captures the current positions, so a recycled row reports the item it now shows. When
		// hidden, the button is GONE and takes no space.
		if (distance <= BusConfig.DISTANCE_SHOW_WAITBUS_BTN) {
			holder.iv_wait_bus.setVisibility(View.VISIBLE);
			holder.iv_wait_bus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallBack != null) {
						mCallBack.onItemBtnClick(groupPosition, childPosition);
					}
				}
			});
		} else {
			holder.iv_wait_bus.setVisibility(View.GONE);
		}

		String busName = nearByBusLineItem.getBusName();
		holder.tv_busline_name.setText(busName);
		BusLineItem busLineItem = nearByBusLineItem.getItem();
		// Without line details the text is cleared, so a recycled row shows no stale route.
		if (busLineItem != null) {
			holder.tv_busline_detail.setText(busLineItem.getOriginatingStation() + " - " + busLineItem.getTerminalStation());
		} else {
			holder.tv_busline_detail.setText("");
		}
		// The content listener is reattached on every bind for the same recycling reason. It does
		// nothing when no callback exists.
		holder.rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					mCallBack.onItemClick(groupPosition, childPosition);
				}
			}
		});
		return convertView;
	}

	static class GroupViewHolder {
		TextView tv_station_name;
		TextView tv_station_distance;
		TextView tv_buses;
		ImageView right_icon;
	}

	static class ChildrenViewHolder {
		TextView tv_busline_name;
		TextView tv_busline_detail;
		ImageView iv_wait_bus;
		LinearLayout ll_top_filling;
		RelativeLayout rl_content;
	}
	
	/**
	 * Implemented by the host screen. onItemClick comes from a child's content area and
	 * onItemBtnClick from its wait button, both with the group and child positions.
	 */
	public interface NearByBusAdapterCallBack{
		public void onItemClick(int groupPosition,int childPosition);
		
		public void onItemBtnClick(int groupPosition,int childPosition);
	}
}
