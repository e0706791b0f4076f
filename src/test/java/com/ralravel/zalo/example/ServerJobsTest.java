/*
 * Tests SDK calls from start to finish against the in-process SignInServer: app id and manifest
 * values, guest and ZingMe login, code validation, logout and offline login. validate() wraps the
 * asynchronous isAuthenticate call and waits until its callback adds a line of the form "validated
 * errorCode uid". Where a test reads validations or listener.events right after a call without
 * waiting, it passes only if the SDK runs the callback before that call returns.
 */
package com.ralravel.zalo.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDKApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServerJobsTest extends SdkTestCase {
	/**
	 * JUnit creates a new instance for each test method, so this list starts empty in every test.
	 */
	private final List<String> validations = new ArrayList<>();

	private void validate(String code) throws InterruptedException {
		ZaloSDK.Instance.isAuthenticate(code, (validated, errorCode, uid, c) ->
				validations.add(validated + " " + errorCode + " " + uid));
		await(() -> !validations.isEmpty());
	}

	@Test
	public void startReadsTheManifestIntoEveryRequest() throws Exception {
		assertEquals(APP_ID, ZaloSDK.Instance.getAppID());
		assertEquals("fb4321", ZaloSDKApplication.facebookAppID);
		// the stand-in answers -1002 to another app's id
		validate("not-issued");
		// -1019 (unknown code) rather than -1002 shows that the app id in the request matched
		// APP_ID; a failed validation reports uid -1.
		assertEquals("false -1019 -1", validations.get(0));
	}

	@Test
	public void guestLoginKeepsTheDevicesGuest() throws Exception {
		// The example activity signs in on its own at startup and shows the result in text, so
		// non-empty text means that login has finished.
		ExampleActivity first = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		await(() -> first.text.length() > 0);
		System.out.println("Example app shows: " + first.text.getText());
		long uid = ZaloSDK.Instance.getZaloId();
		assertEquals("Đăng nhập GUEST, uid " + uid, first.text.getText().toString());
		// The second guest login returns the same uid only if the SDK sends back the zgId from the
		// first one; otherwise the server creates a new guest with a new uid.
		ZaloSDK.Instance.authenticateWithGuest(activity, listener);
		assertEquals("complete GUEST " + uid, listener.next());
		assertEquals("GUEST", ZaloSDK.Instance.getLastestLoginChannel());
	}

	@Test
	public void zingMeLoginCreatesThenChecksThePassword() throws Exception {
		// The first login with an unknown user name creates the account with this password, so the
		// second call with another password is refused.
		ZaloSDK.Instance.authenticateWithZingMe(activity, "lan", "mat-khau", listener);
		assertTrue(listener.next().startsWith("complete ZINGME "));
		ZaloSDK.Instance.authenticateWithZingMe(activity, "lan", "sai", listener);
		assertEquals("error -1000 Sai mật khẩu", listener.next());
	}

	@Test
	public void validateTellsTheCodesUid() throws Exception {
		ZaloSDK.Instance.authenticateWithZingMe(activity, "minh", "mk", listener);
		// Only the stored code matters here, so the completion line is discarded.
		listener.next();
		validate(ZaloSDK.Instance.getOAuthCode());
		// remove(0) empties the list, which leaves the empty-code line below at index 0.
		assertEquals("true 0 " + ZaloSDK.Instance.getZaloId(), validations.remove(0));
		// This is checked without await, so for an empty code the callback must run before
		// isAuthenticate returns false.
		assertEquals(false, ZaloSDK.Instance.isAuthenticate("", (v, e, uid, c) -> validations.add("empty " + e)));
		assertEquals("empty -1019", validations.get(0));
	}

	@Test
	public void logoutClearsStorageAndRevokesTheCode() throws Exception {
		ZaloSDK.Instance.authenticateWithZingMe(activity, "hoa", "mk", listener);
		listener.next();
		String code = ZaloSDK.Instance.getOAuthCode();
		ZaloSDK.Instance.unauthenticate();
		// unauthenticate clears the stored code and uid before it returns.
		assertEquals("", ZaloSDK.Instance.getOAuthCode());
		assertEquals(0, ZaloSDK.Instance.getZaloId());
		validate(code);
		// The server forgets a code once it receives oauth_logout, so validating the old code
		// afterwards fails like any unknown code.
		assertEquals("false -1019 -1", validations.get(0));
	}

	@Test
	public void offlineLoginReportsTheNetwork() {
		goOffline();
		ZaloSDK.Instance.authenticateWithGuest(activity, listener);
		// The events are read directly, without next(), so the network error must be reported
		// before authenticateWithGuest returns.
		assertEquals("error -1000 Mạng không ổn định, vui lòng thử lại sau", listener.events.get(0));
	}
}
