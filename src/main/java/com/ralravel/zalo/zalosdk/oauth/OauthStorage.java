/*
 * Stores sign-in state in the private preferences file "zaloOauthPref". Each setter writes one key
 * with apply, except setOAuthCode, which writes two. String getters return an empty string and
 * getZaloId returns 0 when nothing is stored. ZaloSDK reads the login channel, user id and code
 * from here. GuestAccountTest clears this file to act as a fresh device.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.content.Context;
import android.content.SharedPreferences;

class OauthStorage {
	private SharedPreferences mPref;

	OauthStorage(Context ctx) {
		mPref = ctx.getSharedPreferences("zaloOauthPref", Context.MODE_PRIVATE);
	}

	void setAccessToken(String accessToken) {
		mPref.edit().putString("accessToken", accessToken).apply();
	}

	/**
	 * Channel and code go in one edit so they are stored together and never refer to different
	 * sign-ins.
	 */
	void setOAuthCode(String channel, String code) {
		mPref.edit().putString("loginChannel", channel).putString("oauthCode", code).apply();
	}

	String getOAuthCode() {
		return mPref.getString("oauthCode", "");
	}

	String getLoginChannel() {
		return mPref.getString("loginChannel", "");
	}

	void setZaloId(long id) {
		mPref.edit().putLong("zaloId", id).apply();
	}

	/**
	 * 0 means no user id has been stored.
	 */
	long getZaloId() {
		return mPref.getLong("zaloId", 0);
	}

	void setZaloDisplayName(String name) {
		mPref.edit().putString("zaloDisplayName", name).apply();
	}

	void setZaloPluginOAuthCode(String code) {
		mPref.edit().putString("zaloPluginOAuthCode", code).apply();
	}

	void setZaloPluginUserId(long id) {
		mPref.edit().putLong("zaloPluginUserId", id).apply();
	}

	void setSocialId(String socialId) {
		mPref.edit().putString("socialId", socialId).apply();
	}

	void setIsGuestCertificated(int zcert) {
		mPref.edit().putInt("isGuestCertificated", zcert).apply();
	}

	void setIsProtected(int zprotect) {
		mPref.edit().putInt("isProtected", zprotect).apply();
	}

	void setGuestDeviceId(String zgId) {
		mPref.edit().putString("guestDeviceId", zgId).apply();
	}

	String getGuestDeviceId() {
		return mPref.getString("guestDeviceId", "");
	}
}
