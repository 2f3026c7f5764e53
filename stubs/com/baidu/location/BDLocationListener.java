// Stand-in for Baidu's com.baidu.location.BDLocationListener (Baidu's location SDK is not served
// by any registry).
package com.baidu.location;

public interface BDLocationListener {

	public void onReceiveLocation(BDLocation location);
}
