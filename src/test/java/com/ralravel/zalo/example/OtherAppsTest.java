/*
 * Tests sign-in through the messenger app, the web page, Google and Facebook, all driven by faked
 * apps, accounts and activity results under Robolectric. installMessenger fakes the messenger app
 * at a given versionCode. started pops the next activity launched for a result and checks its
 * request code. Each test then feeds onActivityResult by hand and reads the next listener event.
 * ShadowGoogleAuthUtil stands in for Google token fetching.
 */
package com.ralravel.zalo.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralravel.zalo.zalosdk.oauth.LoginVia;
import com.ralravel.zalo.zalosdk.oauth.Permissions;
import com.ralravel.zalo.zalosdk.oauth.WebLoginActivity;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDKApplication;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.ShadowGoogleAuthUtil;

@Config(shadows = ShadowGoogleAuthUtil.class)
public class OtherAppsTest extends SdkTestCase {
	/**
	 * versionCode decides the permission path: 89 is treated as out of date and 90 is accepted.
	 */
	private void installMessenger(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.ralravel.zalo";
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	/**
	 * Fails if the next launch used a different request code, and returns the launched intent.
	 */
	private Intent started(int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	@Test
	public void messengerAppLoginStoresTheResult() throws Exception {
		installMessenger(90);
		// With the app installed, LoginVia.APP launches it directly at 64725, with the app id in
		// the UID extra.
		ZaloSDK.Instance.authenticate(activity, LoginVia.APP, false, listener);
		Intent intent = started(64725);
		assertEquals("com.ralravel.zalo.intent.action.THIRD_PARTY_APP_AUTHORIZATION", intent.getAction());
		assertEquals(APP_ID, intent.getLongExtra("android.intent.extra.UID", 0));
		// A result carrying uid, code and data gives complete ZALO 77 and stores the code where
		// getOAuthCode reads it.
		ZaloSDK.Instance.onActivityResult(activity, 64725, Activity.RESULT_OK, new Intent().putExtra("uid", 77L)
				.putExtra("code", "ma-77").putExtra("data", "{\"data\":{\"display_name\":\"Lan\"}}"));
		assertEquals("complete ZALO 77", listener.next());
		assertEquals("ma-77", ZaloSDK.Instance.getOAuthCode());
		// An error extra from the app is reported as -1118, and a cancelled result with no data as
		// -1111 with an empty message.
		ZaloSDK.Instance.onActivityResult(activity, 64725, Activity.RESULT_OK, new Intent().putExtra("error", 203));
		assertEquals("error -1118 Không thể đăng nhập Zalo.", listener.next());
		ZaloSDK.Instance.onActivityResult(activity, 64725, Activity.RESULT_CANCELED, null);
		assertEquals("error -1111 ", listener.next());
	}

	@Test
	public void withoutTheMessengerAppWebOrNothing() throws Exception {
		// Without the app, APP only reports notInstalled, while APP_OR_WEB falls back to
		// WebLoginActivity.
		ZaloSDK.Instance.authenticate(activity, LoginVia.APP, false, listener);
		assertEquals("notInstalled", listener.next());
		ZaloSDK.Instance.authenticate(activity, LoginVia.APP_OR_WEB, false, listener);
		assertEquals(WebLoginActivity.class.getName(), started(64725).getComponent().getClassName());
	}

	/**
	 * Starts WebLoginActivity from the launched intent, checks that the loaded page is the
	 * expected one with the app id first, fakes the page's redirect, then forwards the activity's
	 * result to the SDK.
	 */
	private void webLogin(String page) throws Exception {
		Activity web = Robolectric.buildActivity(WebLoginActivity.class, started(64725)).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(
				"https://oauth.zaloapp.com/v2/mobile/" + page + "?app_id=" + APP_ID));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"zalosdk://oauth/callback?error=0&uid=55&code=ma-55&data=%7B%22data%22%3A%7B%22display_name%22%3A%22Lan%22%7D%7D");
		assertTrue(web.isFinishing());
		ZaloSDK.Instance.onActivityResult(activity, 64725, shadowOf(web).getResultCode(),
				shadowOf(web).getResultIntent());
		assertEquals("complete ZALO 55", listener.next());
	}

	@Test
	public void webLoginAndRegistration() throws Exception {
		ZaloSDK.Instance.authenticate(activity, LoginVia.WEB, false, listener);
		webLogin("login");
		// listener.response is the last OauthResponse; isRegister shows which page was used.
		assertEquals(false, listener.response.isRegister());
		ZaloSDK.Instance.registerZalo(activity, listener);
		webLogin("register");
		assertEquals(true, listener.response.isRegister());

		// Offline, web login only shows the English network toast (the test locale is not
		// Vietnamese) and launches nothing.
		goOffline();
		ZaloSDK.Instance.authenticate(activity, LoginVia.WEB, false, listener);
		assertEquals("The network is unstable, please try again later", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void permissionsNeedMessengerVersion90() throws Exception {
		// Version 89 gives outOfDate and no launch; a web login follows so there is a signed-in
		// session.
		installMessenger(89);
		ZaloSDK.Instance.requestPermissions(activity, Permissions.FRIEND_LIST, listener);
		assertEquals("outOfDate", listener.next());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		ZaloSDK.Instance.authenticate(activity, LoginVia.WEB, false, listener);
		webLogin("login");

		installMessenger(90);
		ZaloSDK.Instance.authenticateWithZingMe(activity, "lan", "mk", listener);
		listener.next();
		// With version 90 and a login, the request at 64726 carries app id, current OAuth code and
		// the permission name, and an error result comes back as permission -1114.
		ZaloSDK.Instance.requestPermissions(activity, Permissions.FRIEND_LIST, listener);
		Intent intent = started(64726);
		assertEquals(String.valueOf(APP_ID), intent.getStringExtra("app_id"));
		assertEquals(ZaloSDK.Instance.getOAuthCode(), intent.getStringExtra("oauth"));
		assertEquals("FRIEND_LIST", intent.getStringExtra("permission"));
		ZaloSDK.Instance.onActivityResult(activity, 64726, Activity.RESULT_OK, new Intent().putExtra("error", -1114));
		assertEquals("permission -1114", listener.next());
	}

	@Test
	public void googleLoginWithTheDevicesAccount() throws Exception {
		// With GET_ACCOUNTS granted the device accounts are read directly: none gives -1000, and
		// one Google account gives complete GOOGLE with the shadow's token as social id.
		shadowOf(activity.getApplication()).grantPermissions("android.permission.GET_ACCOUNTS");
		ZaloSDK.Instance.authenticateWithGooglePlus(activity, listener, 0);
		assertTrue(listener.next().startsWith("error -1000 Bạn chưa cài đặt tài khoản Google"));

		shadowOf(AccountManager.get(activity)).addAccount(new Account("lan@gmail.com", "com.google"));
		ZaloSDK.Instance.authenticateWithGooglePlus(activity, listener, 0);
		assertTrue(listener.next().startsWith("complete GOOGLE "));
		assertEquals("google-token:lan@gmail.com", listener.response.getSocialId());

		// With the permission denied, the account picker is launched at 64727 and the picked
		// account name completes the login.
		shadowOf(activity.getApplication()).denyPermissions("android.permission.GET_ACCOUNTS");
		ZaloSDK.Instance.authenticateWithGooglePlus(activity, listener, 0);
		started(64727);
		ZaloSDK.Instance.onActivityResult(activity, 64727, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "lan@gmail.com"));
		assertTrue(listener.next().startsWith("complete GOOGLE "));

		ZaloSDK.Instance.authenticateWithGooglePlus(activity, listener, 0);
		started(64727);
		// Going offline before the picker result makes the Google login fail with -1205.
		goOffline();
		ZaloSDK.Instance.onActivityResult(activity, 64727, Activity.RESULT_OK,
				new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "lan@gmail.com"));
		assertEquals("error -1205 Không thể đăng nhập Google.", listener.next());
	}

	@Test
	public void facebookLoginCarriesTheFacebookToken() throws Exception {
		// The static field stays changed for later tests in the same process; with no id, exactly
		// one error event, -1105, is recorded.
		ZaloSDKApplication.facebookAppID = null;
		ZaloSDK.Instance.authenticateWithFacebook(activity, listener);
		assertEquals(List.of("error -1105 Không tìm thấy meta-data com.facebook.sdk.ApplicationId"), listener.events);
		listener.events.clear();

		ZaloSDKApplication.facebookAppID = "fb4321";
		// Registering the Facebook app's ProxyAuth activity makes the launch succeed at 32665,
		// with the app id as client_id.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth"));
		ZaloSDK.Instance.authenticateWithFacebook(activity, listener);
		assertEquals("fb4321", started(32665).getStringExtra("client_id"));
		// expires_in "3600" yields an expiry an hour ahead, so it is later than the current time.
		ZaloSDK.Instance.onActivityResult(activity, 32665, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "fb-token").putExtra("expires_in", "3600"));
		assertTrue(listener.next().startsWith("complete FACEBOOK "));
		assertEquals("fb-token", listener.response.getFacebookAccessToken());
		assertTrue(listener.response.getFacebookExpireTime() > System.currentTimeMillis());

		ZaloSDK.Instance.authenticateWithFacebook(activity, listener);
		// A cancelled Facebook result is reported as user cancel, -1114, with an empty message.
		ZaloSDK.Instance.onActivityResult(activity, 32665, Activity.RESULT_CANCELED, null);
		assertEquals("error -1114 ", listener.next());

	}
}
