/*
 * Passes error lines straight to Android's Log.e under the given tag.
 */
package com.evrerel.http.util;

import android.util.Log;

/**
 * 日志输出
 */
public class OTSLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
