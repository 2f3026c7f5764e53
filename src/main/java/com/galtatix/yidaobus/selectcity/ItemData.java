/*
 * Mutable row model holding a city name and the group label shown with it; both stay null until
 * they are set.
 */
package com.galtatix.yidaobus.selectcity;

/**
 * 城市列表的一行：城市名称和所属字母分组
 */
public class ItemData {

	private String name;
	private String alpha;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlpha() {
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}
}
