/*
 * Answers two runtime-permission questions: whether the device runs API level 23 (M) or later, and
 * whether a named permission is held by this process or its current caller.
 */
package com.ralravel.zalo.devicetrackingsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class ZPermissionManager {
	public static boolean isAndroidMOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static boolean isPermissionGranted(Context ctx, String permission) {
		return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
