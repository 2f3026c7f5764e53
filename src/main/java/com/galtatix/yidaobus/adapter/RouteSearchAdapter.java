/*
 * Turns AMap bus route search results into list rows, one per BusPath. Each row shows the chained
 * bus line names, total ride time, bus distance and walking distance. appendToList replaces the
 * held list and refreshes, and getView derives every shown value from the BusPath at the row
 * position. Row clicks go back through the RouteSearchAdapterOnItemClick given at construction,
 * carrying the row position.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.galtatix.yidaobus.R;

import java.util.ArrayList;
import java.util.List;

public class RouteSearchAdapter extends BaseAdapter {

    private List<BusPath> mBuspath = new ArrayList<BusPath>();

    private LayoutInflater miInflater;

    private RouteSearchAdapterOnItemClick mItemClick;

    public interface RouteSearchAdapterOnItemClick {
        public void onItemClick(int position);
    }

    public RouteSearchAdapter(Context context, RouteSearchAdapterOnItemClick itemClick) {
        this.miInflater = LayoutInflater.from(context);
        mItemClick = itemClick;
    }

    /**
     * The given list replaces the current one by reference rather than being added to it. Null
     * instead clears the list already held, which is the caller's own list if one was passed in
     * earlier.
     */
    public void appendToList(List<BusPath> buspath) {
        if (buspath == null) {
            mBuspath.clear();
        } else {
            mBuspath = buspath;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBuspath.size();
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
            convertView = miInflater.inflate(R.layout.listview_bus_route_item, null);
            holder = new ViewHolder();
            holder.rl_item = (RelativeLayout) convertView.findViewById(R.id.rl_item);
            holder.tv_path_steps = (TextView) convertView.findViewById(R.id.tv_path_steps);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_bus_distance = (TextView) convertView.findViewById(R.id.tv_bus_distance);
            holder.tv_walk_distance = (TextView) convertView.findViewById(R.id.tv_walk_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BusPath busPath = mBuspath.get(position);

        // Bus distance shows in kilometres with one decimal: 12345 metres becomes 123.45, rounds
        // to 123 and divides to 12.3. Walking distance keeps metres to one decimal, so 456.78
        // becomes 456.8.
        float busDistance = Math.round(busPath.getBusDistance() / 100) / 10f;
        float walkDistance = Math.round(busPath.getWalkDistance() * 10) / 10f;
        holder.tv_bus_distance.setText(busDistance + "公里");
        holder.tv_walk_distance.setText(walkDistance + "米");
        float totalTime = 0f;
        StringBuilder busStationNamesSB  = new StringBuilder();
        String strSteps = "";
        List<BusStep> steps = busPath.getSteps();
        // Only steps that have a bus line add time and a name; steps without one are skipped.
        for(BusStep step : steps){
            RouteBusLineItem busLine = step.getBusLine();
            if(busLine != null){
                float duration = busLine.getDuration();//获取方案耗时间
                totalTime += duration;
                String busLineName = busLine.getBusLineName();
                int indexOf = busLineName.indexOf("(");
                if(indexOf != -1){
                    busLineName = busLineName.subSequence(0, indexOf).toString();
                }
                busStationNamesSB.append(busLineName).append("->");
            }
        }
        // Every name is followed by "->", so the text up to the last arrow drops the trailing one.
        // With no bus steps the route text stays empty.
        int lastIndexOf = busStationNamesSB.lastIndexOf("->");
        if(lastIndexOf != -1){
            strSteps = busStationNamesSB.substring(0, lastIndexOf);
        }
        StringBuilder totalTimeSB = new StringBuilder();
        // Total seconds are split into hours and leftover minutes, dropping the remaining seconds:
        // 5400 becomes 1 hour 30 minutes.
        int hour =(int) (totalTime / 3600f);
        int min = (int) ((totalTime % 3600f) / 60f);
        totalTimeSB.append(hour).append("时").append(min).append("分");
        holder.tv_time.setText(totalTimeSB.toString());
        holder.tv_path_steps.setText(strSteps);
        // The listener is set on every bind, so a recycled row reports its current position, not
        // the one it was first built for.
        holder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClick.onItemClick(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rl_item;
        TextView tv_path_steps;
        TextView tv_time;
        TextView tv_bus_distance;
        TextView tv_walk_distance;
    }
}
