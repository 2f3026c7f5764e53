/*
 * Lists the text steps of one route, one row per string, with a down arrow between consecutive
 * steps. appendToList swaps in the list by reference and redraws; null clears the held list
 * instead. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 */
package com.galtatix.yidaobus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;

import java.util.ArrayList;
import java.util.List;

public class RouteStepAdatper extends BaseAdapter {
    
    private List<String> mSteps = new ArrayList<String>();
    
    private LayoutInflater miInflater;
    
    public RouteStepAdatper(Context context) {
        this.miInflater = LayoutInflater.from(context);
    }
    
    public void appendToList(List<String> steps){
        if(steps == null){
            mSteps.clear();
        }else{
            mSteps = steps;
        }
       notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mSteps.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when no recycled view is given, and their view lookups are cached
        // in the ViewHolder.
        if(convertView == null){
            convertView = miInflater.inflate(R.layout.listview_bus_route_step_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_step_txt = (TextView) convertView.findViewById(R.id.tv_step_txt);
            holder.iv_down_arrow = (ImageView) convertView.findViewById(R.id.iv_down_arrow);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        String step = mSteps.get(position);
        holder.tv_step_txt.setText(step);
        // The last row hides its arrow since no step follows it. Every other row sets the arrow
        // visible again, because a recycled row may come from the last position with the arrow
        // already gone.
        if(position == getCount() - 1){
            holder.iv_down_arrow.setVisibility(View.GONE);
        }else{
            holder.iv_down_arrow.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_icon;
        TextView tv_step_txt;
        ImageView iv_down_arrow;
    }
}
