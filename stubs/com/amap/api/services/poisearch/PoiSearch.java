/*
 * Stand-in for AMap search SDK's com.amap.api.services.poisearch.PoiSearch (高德搜索 SDK, not
 * served by any registry): searches the places and bus stations of the AMap stand-in's data
 * file, by keyword (names containing it) or within a bound (nearest first, with the distance; a
 * bus station has the names of its lines, joined by ";", as snippet), filtered by the query's
 * types ("公交|公交站|公交车站" finds bus stations). The listener is called on the main thread
 * with code 0, or 27 when the data file can't be read, or the code that the system property
 * amap.poi.error names (another SDK error, e.g. 32 for a key the server refuses).
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapData;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private String query;
		private String category;
		private String city;
		private int pageSize = 10;
		private int pageNum = 0;

		/** keyword, 类型(以 "|" 分隔), 城市(名称或编码, 空为全部) */
		public Query(String query, String category, String city) {
			this.query = query;
			this.category = category;
			this.city = city;
		}

		public String getQueryString() {
			return query;
		}

		public String getCategory() {
			return category;
		}

		public String getCity() {
			return city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public int getPageSize() {
			return pageSize;
		}

		/** 页码, 从 0 开始 */
		public void setPageNum(int num) {
			pageNum = num;
		}

		public int getPageNum() {
			return pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return same(query, q.query) && same(category, q.category) && same(city, q.city)
					&& pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			return (query == null ? 0 : query.hashCode()) * 31 + (city == null ? 0 : city.hashCode());
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}

	public static class SearchBound {
		private LatLonPoint center;
		private int radius;
		private boolean isDistanceSort;

		/** 以 center 为中心, radius 米为半径的圆 */
		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.isDistanceSort = isDistanceSort;
		}

		public LatLonPoint getCenter() {
			return center;
		}

		public int getRange() {
			return radius;
		}

		public boolean isDistanceSort() {
			return isDistanceSort;
		}
	}

	private Context mContext;
	private Query mQuery;
	private SearchBound mBound;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mContext = context;
		mQuery = query;
	}

	public void setBound(SearchBound bound) {
		mBound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		// The search runs on the calling thread, unlike the SDK's asynchronous search; only the
		// listener call is posted to the main thread.
		AMapData data = AMapData.get(mContext);
		final PoiResult result;
		final int code;
		if (data == null || Integer.getInteger("amap.poi.error") != null) {
			result = null;
			code = data == null ? AMapData.ERROR_DATA : Integer.getInteger("amap.poi.error");
		} else {
			List<PoiItem> pois = data.findPois(mQuery.getQueryString(), mQuery.getCategory(),
					mQuery.getCity(), mBound == null ? null : mBound.getCenter(),
					mBound == null ? 0 : mBound.getRange(), mBound != null && mBound.isDistanceSort());
			result = new PoiResult(mQuery, AMapData.pageCount(pois.size(), mQuery.getPageSize()),
					new ArrayList<PoiItem>(AMapData.page(pois, mQuery.getPageSize(), mQuery.getPageNum())));
			code = 0;
		}
		AMapData.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onPoiSearched(result, code);
				}
			}
		});
	}
}
