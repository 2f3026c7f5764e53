/*
 * Shows stations that carry reminder settings in a ListView built on DropBaseAdapter, one row per
 * BusLineStationItem in the list given to the constructor. A tap on a row forwards its position to
 * the inherited callback. A long press checks the row, vibrates, opens the inherited popup near
 * the status icon and records currentPosition. A tap on the status icon hands the item to
 * OnStatusBtnClickLitener, and the icon reads open only when the stored alarm switch and the
 * item's own flag are both on.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatix.yidaobus.R;
import com.galtatix.yidaobus.adapter.base.DropBaseAdapter;
import com.galtatix.yidaobus.model.BusLineStationItem;
import com.galtatix.yidaobus.utils.ShareprefUtils;

import java.util.List;

public class NotifyedStationsAdapter extends DropBaseAdapter {
	/**
	 * The caller's list itself, not a copy: removeItem changes it and getDatas returns it.
	 */
	private List<BusLineStationItem> datas;
	private OnStatusBtnClickLitener listener;
	/**
	 * Read once in the constructor, so a later change to the stored alarm switch shows only after
	 * a new adapter is built.
	 */
	private boolean isNotifyOpen = false;
	private Context mContext;

	public List<BusLineStationItem> getDatas() {
		return datas;
	}

	public NotifyedStationsAdapter(Context context, ListView listView, 
			DropBaseAdapterCallBack callBack,OnStatusBtnClickLitener listener, 
			List<BusLineStationItem> datas) {
		super(context, listView, callBack);
		mContext = context;
		// These inherited fields are set again here after the super constructor has received the
		// same values.
		mListView = listView;
		this.datas = datas;
		this.mCallBack = callBack;
		this.listener = listener;
		isNotifyOpen = ShareprefUtils.getInstance(mContext).isAlarmClockOpen();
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
		return position;
	}

	/**
	 * Removes the first element equal to item; an absent item, an empty list or a null list leave
	 * the data as it was, but the list is still redrawn.
	 */
	public void removeItem(BusLineStationItem item) { 
		if (datas != null && datas.size() > 0) {
			if (datas.contains(item)) {
				datas.remove(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_station_clock_item, null);
			
			holder.notifystation_item_layout = (RelativeLayout) convertView.findViewById(R.id.notifystation_item_layout);
			holder.stationNameTxtView = (TextView) convertView.findViewById(R.id.station_name_txtview);
			holder.positionView = convertView.findViewById(R.id.view);
			holder.statusImgView = (ImageView) convertView.findViewById(R.id.status_imgview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The checked row gets the solid background and every other row the normal one; both are
		// set because rows are recycled, and the checked state comes from the long press below.
		if (mListView.getCheckedItemPosition()==position) {
			holder.notifystation_item_layout.setBackgroundResource(R.drawable.dash_corner_gray_solid_blue);
		}else{
			holder.notifystation_item_layout.setBackgroundResource(R.drawable.selector_dash_white2dash_blue);
		}
		final View view = holder.statusImgView;

		holder.notifystation_item_layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View vv) {
				// Checking the row and redrawing moves the highlight to it before the popup opens,
				// and currentPosition records which row the popup was opened for.
				mListView.setItemChecked(position, true);
				notifyDataSetChanged();
				vibrator.vibrate(30);
				popupWindow.showAsDropDown(view, x, y);
				currentPosition = position;
				return true;
			}
		});

		holder.notifystation_item_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					mCallBack.itemOnclick(position);
			}
		});

		// Captured as final so the status icon listener reports the item bound at this moment,
		// even after the view is recycled for another row.
		final BusLineStationItem item =	datas.get(position);
		holder.statusImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(item);
			}
		});

		holder.stationNameTxtView.setText(item.getStageName());
		// Example: with the alarm switch off, an item whose isNotify is true still shows the close
		// icon.
		if (isNotifyOpen) {
			if (item.isNotify()) {
				holder.statusImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.open_icon));
			}else {
				holder.statusImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.close_icon));
			} 
		}else {
			holder.statusImgView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.close_icon));
		}
		return convertView;
	}

	public interface OnStatusBtnClickLitener {
		void onClick(BusLineStationItem item);
	}

	class ViewHolder {
		private RelativeLayout notifystation_item_layout;
		private TextView stationNameTxtView;
		private View positionView;
		private ImageView statusImgView;
		private TextView createTimeTxtView;
		public ViewGroup deleteHolder;
	}

}
