/*
 * Persists a Facebook session's token and expiry in a private preferences file. save is
 * package-private and called from Facebook.authorizeCallback; restore copies the saved values back
 * into a session; clear wipes the file. All writes use apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.ralravel.zalo.zalosdk.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {
	private static final String KEY = "facebook-session";

	static void save(Facebook session, Context ctx) {
		ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
				.putString("access_token", session.mAccessToken)
				.putLong("expires_in", session.mAccessExpires).apply();
	}

	public static void restore(Facebook session, Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// With nothing saved, the session gets a null token and an expiry of 0.
		session.mAccessToken = pref.getString("access_token", null);
		session.mAccessExpires = pref.getLong("expires_in", 0);
	}

	public static void clear(Context ctx) {
		ctx.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
