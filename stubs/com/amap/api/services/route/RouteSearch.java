/*
 * Stand-in for AMap search SDK's com.amap.api.services.route.RouteSearch (高德搜索 SDK, not served
 * by any registry): plans bus routes over the lines of the AMap stand-in's data file (walk to a
 * station near the start, ride one line or two with one change at a shared station, walk to the
 * end), ordered by the query's mode: 0 fastest, 2 fewest changes, 3 least walking, 5 no subway.
 * The listener is called on the main thread with code 0, or 27 when the data file can't be read.
 */
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.AMapData;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		private LatLonPoint from;
		private LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		public LatLonPoint getFrom() {
			return from;
		}

		public LatLonPoint getTo() {
			return to;
		}
	}

	public static class BusRouteQuery {
		private FromAndTo fromAndTo;
		private int mode;
		private String city;

		/** mode: 0 最快, 2 最少换乘, 3 最少步行, 5 不坐地铁; nightFlag(夜班车)数据中没有, 不用 */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.city = city;
		}

		public FromAndTo getFromAndTo() {
			return fromAndTo;
		}

		public int getMode() {
			return mode;
		}

		public String getCity() {
			return city;
		}
	}

	private Context mContext;
	private OnRouteSearchListener mListener;

	public RouteSearch(Context context) {
		mContext = context;
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		// Routes are planned on the calling thread, unlike the SDK's asynchronous search; only the
		// listener call is posted.
		AMapData data = AMapData.get(mContext);
		final BusRouteResult result;
		final int code;
		if (data == null) {
			result = null;
			code = AMapData.ERROR_DATA;
		} else {
			LatLonPoint from = query.getFromAndTo().getFrom();
			LatLonPoint to = query.getFromAndTo().getTo();
			List<BusPath> paths = new ArrayList<BusPath>();
			for (AMapData.Plan plan : data.busRoutes(from.getLatitude(), from.getLongitude(),
					to.getLatitude(), to.getLongitude(), query.getMode(), query.getCity())) {
				paths.add(new BusPath(plan));
			}
			result = new BusRouteResult(paths);
			code = 0;
		}
		AMapData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onBusRouteSearched(result, code);
				}
			}
		});
	}
}
