/*
 * Signs in through the installed Facebook app and keeps the resulting token. authorize records the
 * request code and listener, then starts the Facebook app's ProxyAuth activity for a result. The
 * host must pass the activity result to authorizeCallback, which uses the stored request code and
 * listener. That method reports cancel, Facebook error or success, and on success saves the token
 * and expiry through SessionStore before calling onComplete. The two package-private fields are
 * also read and written by SessionStore.
 */
package com.ralravel.zalo.zalosdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	private Context mContext;
	private String mAppId;
	String mAccessToken;
	/**
	 * Absolute expiry time in milliseconds since the epoch, not a duration.
	 */
	long mAccessExpires;
	private int mRequestCode;
	private DialogListener mListener;

	public Facebook(Context ctx, String appId) {
		mContext = ctx;
		mAppId = appId;
	}

	/**
	 * A later call replaces the stored request code and listener, so only the latest authorization
	 * gets a callback.
	 */
	public void authorize(WeakReference<Activity> activity, String[] permissions, int requestCode,
			DialogListener listener) {
		mRequestCode = requestCode;
		mListener = listener;
		Intent intent = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
				.putExtra("client_id", mAppId)
				.putExtra("scope", TextUtils.join(",", permissions));
		Activity act = activity.get();
		// If the activity has been collected, or no installed activity answers the intent, the
		// listener gets onError at once and nothing is started.
		if (act == null || act.getPackageManager().resolveActivity(intent, 0) == null) {
			listener.onError(new DialogError("Không tìm thấy ứng dụng Facebook"));
			return;
		}
		act.startActivityForResult(intent, requestCode);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results that arrive before any authorize call, are
		// ignored.
		if (requestCode != mRequestCode || mListener == null) {
			return;
		}
		// A non-OK result or a missing intent counts as a cancel, not an error.
		if (resultCode != Activity.RESULT_OK || data == null) {
			mListener.onCancel();
			return;
		}
		String error = data.getStringExtra("error");
		if (error != null) {
			// A refusal by the user (access_denied) is reported as a cancel; every other error
			// text goes to onFacebookError.
			if ("access_denied".equals(error)) {
				mListener.onCancel();
			} else {
				mListener.onFacebookError(new FacebookError(error));
			}
			return;
		}
		mAccessToken = data.getStringExtra("access_token");
		// expires_in is in seconds and may arrive as a string or a number; "3600" gives now plus
		// 3,600,000 ms.
		mAccessExpires = System.currentTimeMillis()
				+ Long.parseLong(String.valueOf(data.getExtras().get("expires_in"))) * 1000;
		SessionStore.save(this, mContext);
		mListener.onComplete(data.getExtras());
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}
}
