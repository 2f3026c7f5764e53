// Stand-in for Baidu's com.baidu.location.LocationClientOption (Baidu's location SDK is not served
// by any registry): only the scan span.
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;

	/** 定位间隔（毫秒）；小于1000时只定位一次 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
