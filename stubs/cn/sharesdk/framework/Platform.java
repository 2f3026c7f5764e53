// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (ShareSDK is not served by any registry).
// The sign-in service is not rebuilt: showUser signs in a local account whose id, name and icon
// come from the system properties sharesdk.user.id, sharesdk.user.name and sharesdk.user.icon
// (defaults "local-user", "本地用户", no icon). The system property sharesdk.result = cancel or
// error makes it report onCancel or onError instead. The outcome arrives later on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	/** 获取用户资料 */
	public static final int ACTION_USER_INFOR = 8;

	private Context context;
	private PlatformDb db;
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.db = new PlatformDb(this.context, getName());
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	/** 已有授权账号 */
	public boolean isValid() {
		String userId = db.getUserId();
		return userId != null && userId.length() > 0;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Signs in the local account of the settings and reports its user info with
	 * ACTION_USER_INFOR (the account argument, another user to look up, is not used by the app).
	 */
	public void showUser(final String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String result = System.getProperty("sharesdk.result", "");
				if ("cancel".equals(result)) {
					if (listener != null) {
						listener.onCancel(Platform.this, ACTION_USER_INFOR);
					}
				} else if ("error".equals(result)) {
					if (listener != null) {
						listener.onError(Platform.this, ACTION_USER_INFOR,
								new Throwable("sign-in refused by sharesdk.result=error"));
					}
				} else {
					String userId = System.getProperty("sharesdk.user.id", "local-user");
					String userName = System.getProperty("sharesdk.user.name", "本地用户");
					String userIcon = System.getProperty("sharesdk.user.icon", "");
					db.save(userId, userName, userIcon);
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", userId);
					res.put("nickname", userName);
					res.put("icon", userIcon);
					if (listener != null) {
						listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
					}
				}
			}
		});
	}
}
