/*
 * Forwards debug and error messages to android.util.Log. When the flag is false, both methods
 * return silently, though the caller has already built the message string.
 */
package com.galtatix.yidaobus.utils;

import android.util.Log;

import com.galtatix.yidaobus.config.BusConfig;

/**
 * 日志输出，由 BusConfig.IS_PRINT_LOG 控制
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (BusConfig.IS_PRINT_LOG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BusConfig.IS_PRINT_LOG) {
			Log.e(tag, msg);
		}
	}
}
