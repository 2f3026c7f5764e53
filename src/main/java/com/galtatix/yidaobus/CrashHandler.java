/*
 * Handles uncaught exceptions for the whole process. init installs the single instance as the
 * default handler after saving the previous one. Each crash is then logged and passed on to that
 * saved handler.
 */
package com.galtatix.yidaobus;

import android.content.Context;

import com.galtatix.yidaobus.utils.Logger;

/**
 * 全局未捕获异常处理：记录日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = CrashHandler.class.getSimpleName();
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	/**
	 * Synchronized, so threads racing on the first call still share one instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// Saved before the replacement so that the earlier handling still runs after logging; if
		// no handler was set, the exception is only logged.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.e(TAG, "uncaught exception in " + thread.getName() + ": " + ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
