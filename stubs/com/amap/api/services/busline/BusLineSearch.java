/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusLineSearch (高德搜索 SDK, not
 * served by any registry): searches the lines of the AMap stand-in's data file, by name (names
 * containing the query, both directions) or by id, one page as the query asks; the listener is
 * called on the main thread with code 0, or 27 when the data file can't be read, or the code
 * the system property amap.error names (e.g. 32, a refused key).
 */
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.AMapData;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {

	public interface OnBusLineSearchListener {
		void onBusLineSearched(BusLineResult result, int rCode);
	}

	private Context mContext;
	private BusLineQuery mQuery;
	private OnBusLineSearchListener mListener;

	public BusLineSearch(Context context, BusLineQuery query) {
		mContext = context;
		mQuery = query;
	}

	public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
		mListener = listener;
	}

	/**
	 * The search runs here on the calling thread and only the callback is posted; the SDK method
	 * searches on a worker thread.
	 */
	public void searchBusLineAsyn() {
		AMapData data = AMapData.get(mContext);
		final BusLineResult result;
		final int code;
		if (data == null || Integer.getInteger("amap.error") != null) {
			result = null;
			code = data == null ? AMapData.ERROR_DATA : Integer.getInteger("amap.error");
		} else {
			List<AMapData.Line> lines = data.findLines(mQuery.getQueryString(),
					mQuery.getCategory() == BusLineQuery.SearchType.BY_LINE_ID, mQuery.getCity());
			List<BusLineItem> items = new ArrayList<BusLineItem>();
			for (AMapData.Line l : AMapData.page(lines, mQuery.getPageSize(), mQuery.getPageNumber())) {
				items.add(new BusLineItem(l));
			}
			result = new BusLineResult(mQuery, AMapData.pageCount(lines.size(), mQuery.getPageSize()), items);
			code = 0;
		}
		AMapData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onBusLineSearched(result, code);
				}
			}
		});
	}
}
