/*
 * Stand-in for AMap search SDK's com.amap.api.services.core.AMapException (高德搜索 SDK, not
 * served by any registry): the SDK's checked exception.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
	public static final String ERROR_INVALID_PARAMETER = "无效的参数 - IllegalArgumentException";

	public AMapException(String message) {
		super(message);
	}
}
