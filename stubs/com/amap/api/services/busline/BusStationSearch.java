/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusStationSearch (高德搜索 SDK, not
 * served by any registry): finds the stations of the AMap stand-in's data file whose names
 * contain the query (same name first), each with the lines through it; the listener is called on
 * the main thread with code 0, or 27 when the data file can't be read.
 */
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.AMapData;

import java.util.ArrayList;
import java.util.List;

public class BusStationSearch {

	public interface OnBusStationSearchListener {
		void onBusStationSearched(BusStationResult result, int rCode);
	}

	private Context mContext;
	private BusStationQuery mQuery;
	private OnBusStationSearchListener mListener;

	public BusStationSearch(Context context, BusStationQuery query) {
		mContext = context;
		mQuery = query;
	}

	public void setOnBusStationSearchListener(OnBusStationSearchListener listener) {
		mListener = listener;
	}

	/**
	 * The search runs here on the calling thread and only the callback is posted; the SDK method
	 * searches on a worker thread.
	 */
	public void searchBusStationAsyn() {
		AMapData data = AMapData.get(mContext);
		final BusStationResult result;
		final int code;
		if (data == null) {
			result = null;
			code = AMapData.ERROR_DATA;
		} else {
			List<AMapData.Station> stations = data.findStations(mQuery.getQueryString(), mQuery.getCity());
			List<BusStationItem> items = new ArrayList<BusStationItem>();
			for (AMapData.Station s : AMapData.page(stations, mQuery.getPageSize(), mQuery.getPageNumber())) {
				items.add(new BusStationItem(s, true));
			}
			result = new BusStationResult(mQuery, AMapData.pageCount(stations.size(), mQuery.getPageSize()), items);
			code = 0;
		}
		AMapData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onBusStationSearched(result, code);
				}
			}
		});
	}
}
