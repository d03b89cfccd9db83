/*
 * Static logging helpers: logd writes to Android Log under a default or given tag, and logi
 * forwards to the Logger library.
 */
package cn.com.torvivex.conghuamobileoffcing.utils;

import android.util.Log;

import com.orhanobut.logger.Logger;

public class LogUtils {

	private final boolean DEBUG_ALLOW = true;

	/**
	 * 默认的TAG
	 */
	private static final String TAG = "===";
	
	
	public static void logd(String content) {
		logd(TAG, content);
	}

	public static void logd(String TAG, String content) {
		Log.d(TAG, content);
	}
	
	public static void logi(String content) {
			Logger.i(content);
	}
}
