/*
 * Looks up the label and name TextViews of one city row once, so a list adapter can keep the
 * holder instead of searching the row on every bind.
 */
package com.galtatix.yidaobus.selectcity;

import android.view.View;
import android.widget.TextView;

import com.galtatix.yidaobus.R;

/**
 * city_select_item 的控件：分组字母和城市名称
 */
public class ViewHolder {

	public TextView alpha;
	public TextView name;

	public ViewHolder(View view) {
		alpha = (TextView) view.findViewById(R.id.city_select_item_alpha);
		name = (TextView) view.findViewById(R.id.city_select_item_name);
	}
}
