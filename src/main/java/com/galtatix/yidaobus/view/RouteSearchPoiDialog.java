/*
 * Dialog that lists the given PoiItem results, each row showing the item's title and snippet in
 * the platform two-line layout. When a row is tapped, the dialog closes and passes that item to an
 * OnListItemClick listener. The list view and its adapter are created in onCreate, and the adapter
 * reads the same list field the constructor stored.
 */
package com.galtatix.yidaobus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * 路线规划时让用户从搜索到的地点中选出起点或终点，选中后关闭并回调
 */
public class RouteSearchPoiDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnListItemClick {
		void onListItemClick(RouteSearchPoiDialog dialog, PoiItem item);
	}

	private List<PoiItem> mPoiItems;
	private OnListItemClick mOnListItemClick;

	public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
		super(context);
		mPoiItems = poiItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(getContext());
		listView.setAdapter(new PoiAdapter());
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	public void setOnListClickListener(OnListItemClick l) {
		mOnListItemClick = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before the callback, so the listener runs with it already
		// closed. The position indexes mPoiItems directly because this list has no header rows.
		dismiss();
		if (mOnListItemClick != null) {
			mOnListItemClick.onListItemClick(this, mPoiItems.get(position));
		}
	}

	/**
	 * 每行：地点名和地址
	 */
	private class PoiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPoiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mPoiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A view is inflated only when there is none to reuse; a recycled row just has its
				// two texts replaced.
				convertView = LayoutInflater.from(getContext()).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			PoiItem item = mPoiItems.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getSnippet());
			return convertView;
		}
	}
}
