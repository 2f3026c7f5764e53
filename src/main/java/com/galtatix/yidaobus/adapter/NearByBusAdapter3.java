/*
 * Feeds an ExpandableListView with nearby stations as groups and the bus lines through each
 * station as children. appendToList replaces the groups, rebuilds a parallel list of child lists
 * taken from each group's station, and redraws. Every getter indexes both lists by the same group
 * position, so they must stay the same length. Group rows show name, distance and a line summary
 * that hides while expanded. Child rows show a line's name and end stations and report taps
 * through NearByBusAdapterCallBack, offering the wait button only for stations within a configured
 * distance.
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

import java.util.ArrayList;
import java.util.List;

public class NearByBusAdapter3 extends BaseExpandableListAdapter {

	/**
	 * Replaced by reference in appendToList, so this is the caller's own list rather than a copy.
	 */
	private List<NearByBusGroup> mGroups = new ArrayList<NearByBusGroup>();
	/**
	 * Holds one bus line list per group, at the same index as the group in mGroups.
	 */
	private List<List<BusLineItem>> mChildrens = new ArrayList<List<BusLineItem>>();
	/**
	 * Kept so appendToList can expand the group when only one station is loaded.
	 */
	private ExpandableListView mrefreshableView;

	private LayoutInflater mInflater;

	private NearByBusAdapterCallBack mCallBack;

	/**
	 * Both methods receive the positions the child row was bound with, which the receiver can turn
	 * back into a BusLineItem through getChild.
	 */
	public interface NearByBusAdapterCallBack {
		public void onItemBtnClick(int groupPosition, int childPosition);

		public void onItemClick(int groupPosition, int childPosition);
	}

	public NearByBusAdapter3(Context context, ExpandableListView refreshableView,
			NearByBusAdapterCallBack callBack) {
		mInflater = LayoutInflater.from(context);
		mrefreshableView = refreshableView;
		mCallBack = callBack;
	}

	/**
	 * Replaces the current groups rather than adding to them; a null list is ignored and the old
	 * data stays, while an empty list leaves the adapter with no groups.
	 */
	public void appendToList(List<NearByBusGroup> groups) {
		if (groups == null) {
			return;
		}

		mGroups = groups;

		// children must stay aligned with the replaced group list
		mChildrens.clear();
		// Child list i is taken from group i's station, so both lists keep the same indexes.
		for (NearByBusGroup nearByBusGroup : groups) {
			mChildrens.add(nearByBusGroup.getBusStationItem().getBusLineItems());
		}

		notifyDataSetChanged();

		// Expansion runs after the redraw so the group already exists in the view; with exactly
		// one station its lines show at once, and with several no group is expanded here.
		if (groups.size() == 1) {
			mrefreshableView.expandGroup(0);
		}
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildrens.get(groupPosition).size();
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

	/**
	 * A recycled row reuses the GroupViewHolder stored in its tag, so findViewById runs only when
	 * a row is first inflated.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_near_bus_group_item, null);
			holder = new GroupViewHolder();
			holder.tv_station_name = (TextView) convertView
					.findViewById(R.id.tv_station_name);
			holder.tv_station_distance = (TextView) convertView
					.findViewById(R.id.tv_station_distance);
			holder.tv_buses = (TextView) convertView.findViewById(R.id.tv_buses);
			holder.right_icon = (ImageView) convertView.findViewById(R.id.right_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		NearByBusGroup group = mGroups.get(groupPosition);
		holder.tv_station_name.setText(group.getStationName());
		// Wraps the distance in fixed prefix and suffix text, for example a distance of 350
		// renders as 约350米.
		holder.tv_station_distance.setText("约" + group.getDistance() + "米");
		holder.tv_buses.setText(group.getBuses());

		// Both branches set the arrow and the summary visibility, because a recycled row may still
		// carry the other state; the summary hides while expanded since the child rows list the
		// lines.
		if (isExpanded) {
			holder.right_icon.setImageResource(R.drawable.arrow_down1);
			holder.tv_buses.setVisibility(View.GONE);
		} else {
			holder.right_icon.setImageResource(R.drawable.arrow_right1);
			holder.tv_buses.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildrenViewHolder holder;
		if (convertView == null) {
			convertView = mInflater
					.inflate(R.layout.listview_near_bus_child_item, null);
			holder = new ChildrenViewHolder();
			holder.tv_busline_name = (TextView) convertView
					.findViewById(R.id.tv_busline_name);
			holder.tv_busline_detail = (TextView) convertView
					.findViewById(R.id.tv_busline_detail);
			holder.iv_wait_bus = (ImageView) convertView
					.findViewById(R.id.iv_wait_bus);
			holder.ll_top_filling = (LinearLayout) convertView
					.findViewById(R.id.ll_top_filling);
			holder.rl_content = (RelativeLayout) convertView
					.findViewById(R.id.rl_content);
			convertView.setTag(holder);
		} else {
			holder = (ChildrenViewHolder) convertView.getTag();
		}

		final BusLineItem busLineItem = mChildrens.get(groupPosition).get(childPosition);

		// Only the first child of each group shows the top filler; both cases are set because rows
		// are recycled across positions.
		if (childPosition == 0) {
			holder.ll_top_filling.setVisibility(View.VISIBLE);
		} else {
			holder.ll_top_filling.setVisibility(View.GONE);
		}

		// The comparison is inclusive: with a distance equal to
		// BusConfig.DISTANCE_SHOW_WAITBUS_BTN the wait button still shows, and one more metre
		// hides it.
		int distance = Integer.valueOf(mGroups.get(groupPosition).getDistance());
		if (distance <= BusConfig.DISTANCE_SHOW_WAITBUS_BTN) {
			holder.iv_wait_bus.setVisibility(View.VISIBLE);
			// The listener is set again on every bind so it captures the positions of the row now
			// shown, not those of the row the view was recycled from.
			holder.iv_wait_bus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mCallBack.onItemBtnClick(groupPosition, childPosition);
				}
			});
		} else {
			holder.iv_wait_bus.setVisibility(View.GONE);
		}
		String busName = busLineItem.getBusLineName();
		holder.tv_busline_name.setText(busName);
	
		if (busLineItem != null) {
			holder.tv_busline_detail.setText(busLineItem.getOriginatingStation()
					+ " - " + busLineItem.getTerminalStation());
		}

		// Tapping the row body, rather than the wait button, reports onItemClick with the same
		// positions.
		holder.rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.onItemClick(groupPosition, childPosition);
			}
		});

		return convertView;
	}

	/**
	 * Caches a group row's subviews and is stored as that row's tag.
	 */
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
	
}
