/*
 * ProviderLocationManager bound to the network provider, with fixes tagged as network data.
 * stopListner removes the updates and the listener, whichever listener it is given.
 */
package com.zentafen.util.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * 网络定位：Android 的 network provider，每个定位结果交给一个 YcLocationListener。
 */
public class NetworkLocationManager extends ProviderLocationManager {

	public NetworkLocationManager(Context context, YcLocationListener l) {
		super(context, l, LocationManager.NETWORK_PROVIDER, LocationConfig.DATA_SOURCE_NETWORK);
	}

	/** 停止定位（一个管理器只服务一个监听） */
	public void stopListner(YcLocationListener l) {
		destroy();
	}
}
