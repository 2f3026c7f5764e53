/*
 * Adapter for saved transfer plans, built on DropBaseAdapter, which supplies the inflater, list
 * view, callback and popup members used here. Each row shows the start and end, the step text, and
 * the bus and walk distances. A tap goes to the callback. A long press checks the row, redraws,
 * vibrates, shows the popup under it and records currentPosition. The ListView's checked position
 * decides which background each row gets.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.model.DBBusPath;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的换乘方案列表，长按弹出删除框
 */
public class CollectRideAdapter extends DropBaseAdapter {

	/**
	 * Starts empty so that getCount works before any data arrives.
	 */
	private List<DBBusPath> mDBBusPaths = new ArrayList<DBBusPath>();

	public CollectRideAdapter(Context context, ListView listview, DropBaseAdapterCallBack callBack) {
		super(context, listview, callBack);
	}

	/**
	 * 整个替换列表，null 不处理
	 */
	public void appendToList(List<DBBusPath> dbBusPaths) {
		if (dbBusPaths != null) {
			// Replaces the current list by reference rather than adding to it, despite the method
			// name.
			mDBBusPaths = dbBusPaths;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mDBBusPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mDBBusPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listview_collect_ride_item, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.tv_start_end = (TextView) convertView.findViewById(R.id.tv_start_end);
			holder.tv_path_steps = (TextView) convertView.findViewById(R.id.tv_path_steps);
			holder.tv_bus_distance = (TextView) convertView.findViewById(R.id.tv_bus_distance);
			holder.tv_walk_distance = (TextView) convertView.findViewById(R.id.tv_walk_distance);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DBBusPath busPath = mDBBusPaths.get(position);

		holder.tv_start_end.setText(busPath.getStart() + "->" + busPath.getEnd());
		holder.tv_path_steps.setText(busPath.getStep());
		// 与换乘方案列表相同：公里保留一位小数，步行米数保留一位小数
		float busDistance = Math.round(busPath.getBusDistance() / 100) / 10f;
		// Multiplying by 10 before rounding and dividing by 10 afterwards keeps one decimal place
		// of the metre value.
		float walkDistance = Math.round(busPath.getWalkDistance() * 10) / 10f;
		holder.tv_bus_distance.setText(busDistance + "公里");
		holder.tv_walk_distance.setText(walkDistance + "米");

		// The background is set on every bind because rows are recycled and the checked position
		// can move to another row.
		if (mListView.getCheckedItemPosition() == position) {
			holder.ll_item.setBackgroundResource(R.drawable.dash_corner_gray_solid_blue);
		} else {
			holder.ll_item.setBackgroundResource(R.drawable.selector_dash_white2dash_blue);
		}
		final View item = holder.view;
		// Listeners are set again on each call, so a recycled row acts on the position it shows
		// now.
		holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Checking the row and calling notifyDataSetChanged makes getView redraw it with
				// the highlighted background.
				mListView.setItemChecked(position, true);
				notifyDataSetChanged();
				vibrator.vibrate(30);
				// The anchor is this row's view, with the x and y offsets held by the base
				// adapter.
				popupWindow.showAsDropDown(item, x, y);
				currentPosition = position;
				// 长按已处理，不再触发点击
				return true;
			}
		});
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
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
		LinearLayout ll_item;
		TextView tv_start_end;
		TextView tv_path_steps;
		TextView tv_bus_distance;
		TextView tv_walk_distance;
		View view;
	}
}
