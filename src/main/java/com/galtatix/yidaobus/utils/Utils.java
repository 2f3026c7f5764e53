/*
 * Static helpers that read this package's version and manifest meta-data, report the screen width,
 * vibrate, and check whether the app's task is in front. Each package lookup returns a default (0,
 * "" or null) if NameNotFoundException is thrown.
 */
package com.galtatix.yidaobus.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * 应用信息、屏幕、震动等工具
 */
public class Utils {

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 读取 manifest 中 application 的 meta-data */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// getString returns null when the key is missing or the value is not a string, so
			// numeric meta-data, which the manifest stores as a number, comes back as null.
			return ai.metaData == null ? null : ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static void vibrator(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/** 应用是否在前台 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested. On newer Android versions this list is limited to the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// The app counts as in front only when the top activity's package equals this package
		// name.
		return tasks != null && !tasks.isEmpty()
				&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}
}
