/*
 * Plain holder for one queried bus line: an id, the line name, start and end stop names and a long
 * timestamp, set through either constructor or the setters, with no persistence and no checks on
 * any value.
 */
package com.galtatix.yidaobus.model;

public class QueryedBusLine {
	private int      id;
	private String   busName;
	private String starPos;
	private long   timetemp;
	private String endPos;
	
	public QueryedBusLine() {
		super();
	}
	
	/**
	 * Takes endPos before timetemp, which differs from the field order, so callers must pass the
	 * arguments in this order.
	 */
	public QueryedBusLine(int id, String busName, String starPos, String endPos, long timetemp) {
		super();
		this.id = id;
		this.busName = busName;
		this.starPos = starPos;
		this.endPos = endPos;
		this.timetemp = timetemp;
	}

	public String getBusName() {
		return busName;
	}

	public void setBusName(String busName) {
		this.busName = busName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTimetemp() {
		return timetemp;
	}
	public void setTimetemp(long timetemp) {
		this.timetemp = timetemp;
	}

	public String getStarPos() {
		return starPos;
	}

	public void setStarPos(String starPos) {
		this.starPos = starPos;
	}

	public String getEndPos() {
		return endPos;
	}

	public void setEndPos(String endPos) {
		this.endPos = endPos;
	}
}
