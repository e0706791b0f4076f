/*
 * Reads facts about installed packages: whether a package exists, this app's package name, and a
 * Base64 hash of this app's signing certificate.
 */
package com.ralravel.zalo.zalosdk.core.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class AppInfo {
	public static boolean isPackageExists(Context ctx, String pkg) {
		try {
			// Flags 0 ask for no extra details; the lookup only matters for whether it throws
			// NameNotFoundException, which means the package is not installed.
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getPackageName(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getApplicationHashKey(Context ctx) {
		try {
			Signature[] signatures = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			// Only the first signature is hashed, with SHA-1 ("SHA" in the Java security names),
			// and Base64 is written without line breaks; no signatures or any exception yields an
			// empty string.
			MessageDigest md = MessageDigest.getInstance("SHA");
			return Base64.encodeToString(md.digest(signatures[0].toByteArray()), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
