/*
 * Backs the city ListView with display objects whose toString() is the row text, and draws group
 * header letters from a parallel ItemData list. A Filter narrows the rows by short name, by
 * Chinese substring, or by the start of a pinyin spelling. It reads SelectCityActivity's static
 * cityShortNames and cityNames arrays and pairs them by index with its own objects and pinyin
 * sets. setView must be called before any filtering, because publishing results toggles the list
 * and empty views.
 */
package com.galtatix.yidaobus.selectcity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtatix.yidaobus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CitySelectListAdapter<T> extends BaseAdapter {
	private TextView emptyView;
	private ListView mListview;
	private String inputStr;
	/**
	 * Snapshot of the full object list, taken on the first filter run and used as the source for
	 * every later filter.
	 */
	private ArrayList<T> mOriginalValues;
	private final Object mLock = new Object();
	private LayoutInflater inflater;
	/**
	 * Header data indexed by the same positions as the unfiltered objects. It is read only while
	 * no search text is active.
	 */
	private List<ItemData> list;
	private List<T> mObjects;// this object is result data

	/**
	 * One set of pinyin strings per object, in the same order as the constructor's array.
	 */
	private List<Set<String>> pinyinList;

    public CitySelectListAdapter(Context context, int textViewResourceId,
			List<ItemData> list, T[] objects) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.pinyinList = getHanziSpellList(objects);
		// Arrays.asList writes through to the passed array, so changes the activity makes to that
		// array show up here until a filter replaces mObjects.
		this.mObjects = Arrays.asList(objects);
	}

	public void setView(ListView mListView, TextView txtView) {
		this.mListview = mListView;
		this.emptyView = txtView;
	}

	/**
	 * Converts each object's toString() through PinYin4j.getPinyin, keeping index i aligned with
	 * the object at index i.
	 */
	private List<Set<String>> getHanziSpellList(T[] hanzi) {
		List<Set<String>> listSet = new ArrayList<Set<String>>();
		PinYin4j pinyin = new PinYin4j();
		for (int i = 0; i < hanzi.length; i++) {
			listSet.add(pinyin.getPinyin(hanzi[i].toString()));
		}
		return listSet;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// Reuses a recycled row and its cached ViewHolder when one is given, and inflates a new
		// one only otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_select_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String strName = getItem(position).toString();
		holder.name.setText(strName);
		// Headers appear only when there is no search input, because filtered positions no longer
		// match the entries in list.
		if (inputStr == null || inputStr.length() == 0) {
			ItemData contactItem = list.get(position);
			String currentAlpha = contactItem.getAlpha();
			String previewAlpha;
			if (position - 1 >= 0) {
				previewAlpha = list.get(position - 1).getAlpha();
			} else {
				previewAlpha = " ";
			}
			// A header shows only on the first row of a group. For example, if rows 2 to 5 are all
			// "热门", only row 2 shows the label. Row 0 is compared with " ", so it always gets a
			// header.
			if (!previewAlpha.equals(currentAlpha)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentAlpha);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		} else {
			holder.alpha.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns a filter that can be used to constrain data with a filtering
	 * pattern.
	 */

	private CitySelectListAdapter<T>.ArrayFilter mFilter;

	public Filter getFilter() {
		// Created once and reused, so every call returns the same filter instance.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	public boolean isInputStrNull() {
		return inputStr == null;
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<T>(mObjects);
				}
			}

			// Empty input clears inputStr and brings back the full list and the letter bar.
			if (prefix == null || prefix.length() == 0) {
				inputStr = null;
				AlphaView.setVisible(true);
				ArrayList<T> list;
				synchronized (mLock) {
					list = new ArrayList<T>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();

			} else {
				AlphaView.setVisible(false);
				inputStr = prefix.toString().toLowerCase();
				String prefixString = prefix.toString().toLowerCase();
				int prefixLength = prefixString.length();
				ArrayList<T> hanziList = mOriginalValues;
				int count = hanziList.size();
				// The matches are collected in a HashSet, so duplicate hits collapse and the
				// result order follows the set's iteration, not the list order.
				Set<T> newValues = new HashSet<>(count);
				String[] data_cityShortName = SelectCityActivity.cityShortNames;
				String[] data_cityName = SelectCityActivity.cityNames;
				for (int k = 0; k < data_cityShortName.length; k++) {

					String pinyinShort = data_cityShortName[k];
					// First test: the short name's first prefixLength characters contain the
					// lowercased input.
					if (pinyinShort.length() >= prefixLength) {
						if (pinyinShort.substring(0, prefixLength)
								.contains(prefixString)) {
							newValues.add((T) data_cityName[k]);
							continue;
						}
					}
					// Second test: the Chinese name contains the input anywhere.
					if (data_cityName[k].indexOf(prefixString) != -1) {
						newValues.add((T) data_cityName[k]);
						continue;
					}

					// Third test: any pinyin spelling of the object at index k starts with the
					// input.
					T hanziT = hanziList.get(k);
					hanziT.toString().toLowerCase();
					Set<String> pinyinSet = pinyinList.get(k);
					Iterator it = pinyinSet.iterator();
					while (it.hasNext()) {
						String pinyin = it.next().toString().toLowerCase();
						if (pinyin.length() >= prefixLength) {
							if (pinyin.substring(0, prefixLength).contains(
									prefixString)) {
								newValues.add(hanziT);
							}
						}
					}
				}

				List<T> list = Set2List(newValues);
				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. It needs the views from setView, or the visibility calls
			// fail.
			mObjects = (List<T>) results.values;

			// When no city matches, the list is hidden and the empty text is shown instead.
			if (results.count > 0) {
				notifyDataSetChanged();
				emptyView.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
			} else {
				notifyDataSetInvalidated();
				emptyView.setVisibility(View.VISIBLE);
				mListview.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * List<T> >>> Set<T>
	 */
	public <T> Set<T> List2Set(List<T> tList) {
		return new HashSet<T>(tList);
	}

	/**
	 * Set<T> >>> List<T>
	 */
	public <T> List<T> Set2List(Set<T> oSet) {
		return new ArrayList<T>(oSet);
	}

}
