/*
 * Stand-in for AMap search SDK's com.amap.api.services.busline.BusLineQuery (高德搜索 SDK, not
 * served by any registry): a bus line search by name or by id in a city.
 */
package com.amap.api.services.busline;

public class BusLineQuery {

	public enum SearchType {
		BY_LINE_ID, BY_LINE_NAME
	}

	private String query;
	private SearchType category;
	private String city;
	private int pageSize = 10;
	private int pageNumber = 0;

	public BusLineQuery(String query, SearchType category, String city) {
		this.query = query;
		this.category = category;
		this.city = city;
	}

	public String getQueryString() {
		return query;
	}

	public SearchType getCategory() {
		return category;
	}

	public String getCity() {
		return city;
	}

	/** 每页条数, 0 为默认的 10 */
	public void setPageSize(int size) {
		pageSize = size;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** 页码, 从 0 开始 */
	public void setPageNumber(int number) {
		pageNumber = number;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BusLineQuery)) {
			return false;
		}
		BusLineQuery q = (BusLineQuery) o;
		return same(query, q.query) && category == q.category && same(city, q.city)
				&& pageSize == q.pageSize && pageNumber == q.pageNumber;
	}

	@Override
	public int hashCode() {
		return (query == null ? 0 : query.hashCode()) * 31 + (category == null ? 0 : category.hashCode());
	}

	static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
