/*
 * Single-instance facade that apps call for every sign-in and account operation. initialize,
 * called from ZaloSDKApplication.onCreate, creates the storage and the authenticator that share
 * it. Each action method forwards to mAuthenticator, and the getters read persisted values from
 * mStorage. Before initialize runs both fields are null, so any call throws NullPointerException.
 * Flows that start another activity finish only when the host forwards its result to
 * onActivityResult; the tests use request code 64725 for app and web login, 64726 for permissions,
 * 64727 for the Google account picker and 32665 for Facebook.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public enum ZaloSDK {
	Instance;

	private OauthStorage mStorage;
	private Authenticator mAuthenticator;

	/**
	 * Calling again replaces both objects; the new authenticator uses the new storage.
	 */
	void initialize(Context ctx) {
		mStorage = new OauthStorage(ctx);
		mAuthenticator = new Authenticator(ctx, mStorage, new LocalizedString());
	}

	public void authenticate(Activity activity, LoginVia loginVia, boolean zaloPluginLogin, OAuthCompleteListener listener) {
		mAuthenticator.authenticate(activity, loginVia, zaloPluginLogin, listener);
	}

	public void registerZalo(Activity activity, OAuthCompleteListener listener) {
		mAuthenticator.registerZalo(activity, listener);
	}

	public void openProtectGuestDialog(Activity activity, OAuthCompleteListener listener) {
		mAuthenticator.openProtectGuestDialog(activity, listener);
	}

	public void unauthenticate() {
		mAuthenticator.unauthenticate();
	}

	public boolean isAuthenticate(String code, ValidateOAuthCodeCallback callback) {
		return mAuthenticator.isAuthenticate(code, callback);
	}

	/**
	 * The host activity must pass every result here, whatever its request code.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return mAuthenticator.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void requestPermissions(Activity activity, Enum<Permissions> permission, OAuthCompleteListener listener) {
		mAuthenticator.requestPermissions(activity, permission, listener);
	}

	public void authenticateWithGooglePlus(Activity activity, OAuthCompleteListener listener, int overrideTheme) {
		mAuthenticator.authenticateWithGooglePlus(activity, listener, overrideTheme);
	}

	public void authenticateWithFacebook(Activity activity, OAuthCompleteListener listener) {
		mAuthenticator.authenticateWithFacebook(activity, listener);
	}

	public void authenticateWithZingMe(Context context, String username, String password, OAuthCompleteListener listener) {
		mAuthenticator.authenticateWithZingMe(context, username, password, listener);
	}

	public void authenticateWithGuest(Context context, OAuthCompleteListener listener) {
		mAuthenticator.authenticateWithGuest(context, listener);
	}

	public void requestCertificateGuest(Context context, String email, String pass, OAuthCompleteListener listener) {
		mAuthenticator.requestCertificateGuest(context, email, pass, listener);
	}

	public void protectAcc(Context context, String cmnd, OAuthCompleteListener listener) {
		mAuthenticator.protectAcc(context, cmnd, listener);
	}

	public void recoveryGuest(Context context, String email, String pass, OAuthCompleteListener listener) {
		mAuthenticator.recoveryGuest(context, email, pass, listener);
	}

	public void recoveryPassGuest(Context context, String email, OAuthCompleteListener listener) {
		mAuthenticator.recoveryPassGuest(context, email, listener);
	}

	/**
	 * Empty string when no login has been stored.
	 */
	public String getLastestLoginChannel() {
		return mStorage.getLoginChannel();
	}

	/**
	 * 0 when no user id has been stored.
	 */
	public long getZaloId() {
		return mStorage.getZaloId();
	}

	public String getOAuthCode() {
		return mStorage.getOAuthCode();
	}

	/**
	 * Read from manifest meta-data at application start; stays 0 if that read failed.
	 */
	public long getAppID() {
		return ZaloSDKApplication.appID;
	}

	public String getVersion() {
		return "1.0.0";
	}
}
