/*
 * Keeps the app's logged-in user in a lazily created singleton and turns a ShareSDK platform
 * account into a login on the app's server. authorize either logs in at once with the user id,
 * name and icon the platform already holds, or, for INTERFACE, asks the platform for user info.
 * The answer comes back through onComplete, onError or onCancel, which post a Message that
 * handleMessage decodes into a call to login or to the listener. login posts to the server through
 * BusApiHelper and, on a 200 reply, stores a User with the access token, expiry and local login
 * time. The LoginBack from the most recent authorize call is shared state, and every later result
 * is reported to it.
 */
package com.galtatix.yidaobus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galtatix.yidaobus.model.User;
import com.galtatix.yidaobus.utils.BusApiHelper;
import com.galtatix.yidaobus.utils.ShareprefUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the ShareSDK listener and the Handler callback, so platform results always come
 * back to this one shared instance.
 */
public class UserManger implements PlatformActionListener, Handler.Callback {

	/**
	 * Chooses what authorize does when the platform has no usable stored user id: INTERFACE
	 * fetches the user info through the platform, DIRECT reports cancel.
	 */
	public static enum AuthorizeType {
		INTERFACE, ////Use shareSDK get UserName and CoverUrl
		DIRECT //// Only use an already authorized platform, cancel otherwise
	}

	/**
	 * Creates the instance the first time getInstance touches this holder class.
	 */
	static class UserMangerHolder {
		static UserManger instance = new UserManger();
	}

	public interface LoginBack {
		public void start();

		public void success(int loginType);/// 1 is sinaWeibo Login, 0 is any other platform

		public void cancle();

		public void error();
	}

	/**
	 * The current session; null before a login and after logout, and read through isLogin so an
	 * expired session counts as absent.
	 */
	private User user;

	/**
	 * Replaced by each authorize call and may be null; login's response callbacks read it when the
	 * reply arrives.
	 */
	private LoginBack mLoginBack;

	private UserManger() {

	}

	public static UserManger getInstance() {
		return UserMangerHolder.instance;
	}

	/**
	 * Compares the milliseconds since loginTime with expiresIn, so expiresIn is counted in
	 * milliseconds; with loginTime 1,000,000 and expiresIn 7,200,000 the user is logged in until
	 * the clock reaches 8,200,000.
	 */
	public boolean isLogin() {
		boolean isLogin = false;
		if (user != null) {
			Long loginTime = user.getLoginTime();
			Long expiresIn = user.getExpiresIn();
			long currentTime = System.currentTimeMillis();
			isLogin = (currentTime - loginTime < expiresIn);
		}
		return isLogin;
	}

	/**
	 * Returns null once the session has expired, even though the field still holds the old user.
	 */
	public User getUser() {
		if (isLogin()) {
			return user;
		}
		return null;
	}

	/**
	 * Remove all valid platform accounts, clear user and loginType Info.
	 */
	public void logout(Context context) {
		// The SDK is initialised before it is asked for its platform list.
		ShareSDK.initSDK(context);
		Platform[] list = ShareSDK.getPlatformList(context);
		for (Platform platform : list) {
			if (platform.isValid()) {
				platform.removeAccount();
			}
		}
		user = null;
		ShareprefUtils spu = ShareprefUtils.getInstance(context);
		// Stores -1 as the saved login type after the session is cleared.
		spu.setLoginType(-1);
	}

	public void setUser(User user) {
		this.user = user;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only ACTION_USER_INFOR is handled; callbacks for any other action are dropped without notice.
		if (action == Platform.ACTION_USER_INFOR) {
			// arg1 is the result code that handleMessage switches on (1 success, 2 error, 3
			// cancel); for success arg2 is 1 for Sina Weibo and 0 for any other platform.
			Message msg = Message.obtain();
			msg.arg1 = 1;
			if (platform.getName().endsWith(SinaWeibo.NAME)) {
				msg.arg2 = 1;
			} else {
				msg.arg2 = 0;
			}
			msg.obj = platform;
			// Hands the message to handleMessage on the UI handler, so login and the listener
			// calls run there and not on the callback's thread.
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = Message.obtain();
			msg.arg1 = 2;
			// For errors and cancels arg2 carries the action, which handleMessage does not read.
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = Message.obtain();
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// All three callbacks put the Platform in obj.
		Platform plat = (Platform) msg.obj;
		switch (msg.arg1) {
		case 1: {// SUCCESS
			// Reads the id, name and icon that showUser left in the platform's stored data, then
			// logs in with the Sina flag from arg2.
			String userId = plat.getDb().getUserId();
			String userName = plat.getDb().getUserName();
			String userIcon = plat.getDb().getUserIcon();
			login(userId, userName, userIcon, msg.arg2);
		}
			break;
		case 2: {
			// ERROR
			if (mLoginBack != null) {
				mLoginBack.error();
			}
		}
			break;
		case 3: {
			if (mLoginBack != null) {
				mLoginBack.cancle();
			}
		}
			break;
		}
		// Returning false leaves the message unmarked as handled.
		return false;
	}

	/**
	 * Calls start() first, then either logs in, asks the platform for user info, or reports
	 * cancel; a null platform always ends in cancel.
	 */
	public void authorize(Context context, Platform plat, LoginBack loginBack, AuthorizeType authorizeType) {
		mLoginBack = loginBack;
		if (mLoginBack != null) {
			mLoginBack.start();
		}
		if (plat != null) {
			ShareSDK.initSDK(context);
			if (plat.isValid()) {
				String userId = plat.getDb().getUserId();
				// A valid platform with an empty stored user id is treated like an unauthorized
				// one and falls through to the authorizeType choice.
				if (!TextUtils.isEmpty(userId)) {
					int type = 0;// 1 is Sina, 0 otherwise
					if (plat.getName().endsWith(SinaWeibo.NAME)) {
						type = 1;
					}
					String userName = plat.getDb().getUserName();
					String userIcon = plat.getDb().getUserIcon();
					login(userId, userName, userIcon, type);
					return;
				}
			}
			if (authorizeType == AuthorizeType.DIRECT) {
				loginBack.cancle();
			} else if(authorizeType == AuthorizeType.INTERFACE){
				// The listener is set before showUser, so its result reaches onComplete, onError
				// or onCancel; showUser(null) asks for the authorized user's own info.
				plat.setPlatformActionListener(this);
				plat.showUser(null);
			}

		} else {
			loginBack.cancle();
		}
	}

	/**
	 * Success and failure are reported to whatever mLoginBack holds when the server replies; the
	 * type argument is passed through unchanged to success().
	 */
	public void login(String id, final String userName, final String userIcon,final int type) {
		Response.Listener<String> success = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject res = new JSONObject(response);
					String retCode = res.getString("ret_code");
					// Only a ret_code of "200" counts as success; any other code, or a missing key
					// raising JSONException, is reported as error.
					if ("200".equals(retCode)) {
						JSONObject result = res.getJSONObject("result");
						String userId = result.getString("user_id");
						String accessToken = result.getString("access_token");
						Long expiresIn = Long.parseLong(result.getString("expires_in"));
						// Local device time at the moment of the reply, which isLogin measures the
						// session from.
						long currentTime = System.currentTimeMillis();
						User user = new User();
						user.setAccessToken(accessToken);
						user.setExpiresIn(expiresIn);
						user.setLoginTime(currentTime);
						user.setUserIcon(userIcon);
						user.setUserId(userId);
						user.setUserName(userName);
						// The session is stored before the listener hears of success, so getUser
						// already returns it inside success().
						setUser(user);
						if (mLoginBack != null) {
							mLoginBack.success(type);
						}
					} else {
						if (mLoginBack != null) {
							mLoginBack.error();
						}
					}
				} catch (JSONException e) {
					if (mLoginBack != null) {
						mLoginBack.error();
					}
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mLoginBack != null) {
					mLoginBack.error();
				}
			}
		};
		BusApiHelper.login(id, userName, userIcon, success, error);
	}

}
