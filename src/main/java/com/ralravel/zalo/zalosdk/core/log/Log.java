/*
 * Sends verbose-level messages to the Android log under one tag shared by the whole SDK.
 */
package com.ralravel.zalo.zalosdk.core.log;

public class Log {
	private static final String TAG = "ZaloSDK";

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}
}
