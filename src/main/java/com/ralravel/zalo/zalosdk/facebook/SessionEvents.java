/*
 * Writes a verbose log line for a Facebook login success or, with the error text appended, a
 * failure.
 */
package com.ralravel.zalo.zalosdk.facebook;

import com.ralravel.zalo.zalosdk.core.log.Log;

public class SessionEvents {
	public static void onLoginSuccess() {
		Log.v("Facebook: đăng nhập thành công");
	}

	public static void onLoginError(String error) {
		Log.v("Facebook: đăng nhập lỗi: " + error);
	}
}
