// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (ShareSDK is not served by any
// registry): the signed-in account of one platform, kept in the app's SharedPreferences so that
// it survives a restart.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_ICON = "user_icon";

	private SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return prefs.getString(KEY_USER_ID, null);
	}

	public String getUserName() {
		return prefs.getString(KEY_USER_NAME, null);
	}

	public String getUserIcon() {
		return prefs.getString(KEY_USER_ICON, null);
	}

	void save(String userId, String userName, String userIcon) {
		prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_USER_NAME, userName)
				.putString(KEY_USER_ICON, userIcon).commit();
	}

	void removeAccount() {
		prefs.edit().clear().commit();
	}
}
