/*
 * Serializable record of the logged-in user: id, name, icon, access token, and the token's
 * lifetime data. expiresIn and loginTime are boxed Longs, so they read null until they are set and
 * must be checked before unboxing. Their units are not fixed by this class.
 */
package com.galtatix.yidaobus.model;

import java.io.Serializable;

/**
 * 登录用户
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String userIcon;
	private String accessToken;
	private Long expiresIn;
	private Long loginTime;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public Long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(Long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public Long getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(Long loginTime) {
		this.loginTime = loginTime;
	}
}
