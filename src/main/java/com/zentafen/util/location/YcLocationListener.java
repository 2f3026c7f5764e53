/*
 * Callbacks for location sources: fixes arrive as ZentafenLocation, provider events mirror
 * Android's listener, and onLocationFail reports a failed or timed-out attempt.
 */
package com.zentafen.util.location;

import android.os.Bundle;

public interface YcLocationListener {

	/** 当位置发生变化时 */
	public abstract void onLocationChanged(ZentafenLocation location);

	public abstract void onStatusChanged(String provider, int status,
			Bundle extras);

	/** provider可用时调用 */
	public abstract void onProviderEnabled(String provider);

	/** provider不可用时调用 */
	public abstract void onProviderDisabled(String provider);

	/**
	 * 网络、GPS等定位失败时
	 * */
	public abstract void onLocationFail(String provider);

}
