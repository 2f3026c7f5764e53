/*
 * Stand-in for AMap search SDK's com.amap.api.services.help.Tip (高德搜索 SDK, not served by any
 * registry): one input suggestion.
 */
package com.amap.api.services.help;

public class Tip {
	private String name;

	Tip(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
