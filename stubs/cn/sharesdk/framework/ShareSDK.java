// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (ShareSDK is not served by any registry):
// start/stop and the platforms the app signs in and shares with (QZone, SinaWeibo).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {

	// Nothing to set up or release: each platform keeps its account in SharedPreferences.
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** null for a platform name that is not known */
	public static Platform getPlatform(Context context, String name) {
		if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		return null;
	}

	public static Platform[] getPlatformList(Context context) {
		return new Platform[] { new QZone(context), new SinaWeibo(context) };
	}
}
