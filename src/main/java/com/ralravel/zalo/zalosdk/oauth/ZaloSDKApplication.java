/*
 * Reads the app id and Facebook app id from the manifest's meta-data when the application starts,
 * then initializes ZaloSDK. The ids are kept in static fields that WebLoginActivity and ZaloSDK
 * read.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ralravel.zalo.zalosdk.core.log.Log;

public class ZaloSDKApplication extends Application {
	public static long appID;
	public static String facebookAppID;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Object facebookId = metaData.get("com.facebook.sdk.ApplicationId");
			// toString because a numeric meta-data value may come back as a number instead of a
			// string; a missing entry gives null.
			facebookAppID = facebookId == null ? null : facebookId.toString();
			// A missing appID becomes the text "null", parseLong throws, the error is logged and
			// appID stays 0, while facebookAppID has already been set.
			appID = Long.parseLong(String.valueOf(metaData.get("appID")));
		} catch (Exception ex) {
			Log.v("Không đọc được meta-data appID: " + ex);
		}
		// Runs even when reading meta-data failed, so the SDK is always usable after start.
		ZaloSDK.Instance.initialize(getApplicationContext());
	}
}
