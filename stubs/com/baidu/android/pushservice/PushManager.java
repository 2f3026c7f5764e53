// Stand-in for Baidu push's com.baidu.android.pushservice.PushManager (not served by any
// registry). Push is a service that is not rebuilt: startWork records that push was started and
// with which login type and api key; no message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static boolean started;
	private static int loginType;
	private static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.loginType = loginType;
		PushManager.apiKey = apiKey;
		started = true;
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}

	public static int getLoginType() {
		return loginType;
	}

	public static String getApiKey() {
		return apiKey;
	}
}
