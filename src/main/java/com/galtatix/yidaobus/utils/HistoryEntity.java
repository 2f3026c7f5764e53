/*
 * Mutable pair of an id and a content string for one saved query; both are strings and stay null
 * until they are set.
 */
package com.galtatix.yidaobus.utils;

/**
 * 一条查询历史：id 和内容
 */
public class HistoryEntity {

	private String id;
	private String hycontent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHycontent() {
		return hycontent;
	}

	public void setHycontent(String hycontent) {
		this.hycontent = hycontent;
	}
}
