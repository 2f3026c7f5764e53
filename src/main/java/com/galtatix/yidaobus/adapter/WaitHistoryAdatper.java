/*
 * Shows the waiting history as a list of station names with formatted times, one row per
 * WaittingBusInfo. It builds on DropBaseAdapter, using its inflater, list view, vibrator, popup
 * window, offsets and currentPosition directly. The list view's checked item decides each row's
 * background. A long press checks the row, redraws and opens the popup below it.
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
import com.galtatix.yidaobus.model.WaittingBusInfo;
import com.galtatix.yidaobus.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WaitHistoryAdatper extends DropBaseAdapter {

    private List<WaittingBusInfo> mWaittingBusInfos = new ArrayList<WaittingBusInfo>();

    public WaitHistoryAdatper(Context context, ListView listview, DropBaseAdapterCallBack callBack) {
        super(context, listview, callBack);
    }

    /**
     * Null is ignored, which leaves the current rows and skips the refresh. Otherwise the list is
     * replaced by reference and redrawn.
     */
    public void appendToList(List<WaittingBusInfo> waittingBusInfos) {
        if (waittingBusInfos != null) {
            mWaittingBusInfos = waittingBusInfos;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mWaittingBusInfos.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_wait_history_item, null);
            holder = new ViewHolder();
            holder.tv_station_name = (TextView) convertView.findViewById(R.id.tv_station_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.view = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WaittingBusInfo waittingBusInfo = mWaittingBusInfos.get(position);
        holder.tv_station_name.setText(waittingBusInfo.getStationName());
        long time = waittingBusInfo.getTime();
        String strTime = TimeUtil.parseTimeStamp2Str(time);
        holder.tv_time.setText(strTime);
        // The row at the list view's checked position gets the highlighted background and all
        // others get the selector. This also resets recycled rows that were highlighted before.
        if(mListView.getCheckedItemPosition() == position){
            holder.rl_item.setBackgroundResource(R.drawable.border_bottom_gray_solid_blue);
        }else{
            holder.rl_item.setBackgroundResource(R.drawable.selector_wait_history_item);
        }
        final View item = holder.view;
        holder.rl_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Checking the row and then calling notifyDataSetChanged makes getView redraw the
                // highlight before the popup opens below the row's view at offsets x and y.
                // currentPosition records the pressed row. Returning false leaves the long click
                // unconsumed.
                mListView.setItemChecked(position, true);
                notifyDataSetChanged();
                vibrator.vibrate(30);
                popupWindow.showAsDropDown(item, x, y);
                currentPosition = position;
                return false;
            }
        });
        return convertView;
    }

     static class ViewHolder {
        RelativeLayout rl_item;
        TextView tv_station_name;
        TextView tv_time;
        View view;
    }
}
