/*
 * Base for the Robolectric tests. Before each test it starts a SignInServer for APP_ID, points the
 * oauth.server system property at it and builds a plain Activity; after each test it stops the
 * server and clears the property. Recorder turns every OAuthCompleteListener callback into a text
 * line in arrival order. next() and the tests' own waits go through await, which idles the main
 * looper so that callbacks posted from background work run on the test thread. goOffline removes
 * the active network through Robolectric's ConnectivityManager shadow.
 */
package com.ralravel.zalo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.SignInServer;

/** Runs each test as the example app, against a fresh sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
	/**
	 * The server is built with this id and answers any request carrying another app id with error
	 * -1002, so the SDK has to send this same id; ServerJobsTest checks that getAppID returns it.
	 */
	static final long APP_ID = 1234567890L;

	SignInServer server;
	Activity activity;
	final Recorder listener = new Recorder();

	@Before
	public void startServer() throws Exception {
		server = new SignInServer(APP_ID);
		// Set only after the server has started, because url() includes the port it was given when
		// it bound to port 0.
		System.setProperty("oauth.server", server.url());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		// Cleared so that nothing points at this stopped server once the test is over.
		System.clearProperty("oauth.server");
	}

	void goOffline() {
		// With no active network info, getActiveNetworkInfo returns null, which
		// ShadowGoogleAuthUtil treats as being offline.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	/** Idles the main looper until the background work has reported. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of about 10 ms, so roughly 10 s. It then returns without failing,
		// and callers check the outcome themselves.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// Runs the tasks queued on the main looper, which delivers callbacks that background
			// threads posted there.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Records every callback as a line, in order. */
	static class Recorder extends OAuthCompleteListener {
		final List<String> events = new ArrayList<>();
		OauthResponse response;

		String next() throws InterruptedException {
			await(() -> !events.isEmpty());
			// On timeout this gives "nothing", so the test's assertEquals fails with a readable
			// value instead of an exception from the empty list.
			return events.isEmpty() ? "nothing" : events.remove(0);
		}

		@Override
		public void onGetOAuthComplete(OauthResponse response) {
			// Keeps the last response for tests that need more than the recorded line.
			this.response = response;
			events.add("complete " + response.getChannel() + " " + response.getuId());
		}

		@Override
		public void onAuthenError(int errorCode, String message) {
			events.add("error " + errorCode + " " + message);
		}

		@Override
		public void onZaloNotInstalled(Context context) {
			events.add("notInstalled");
		}

		@Override
		public void onZaloOutOfDate(Context context) {
			events.add("outOfDate");
		}

		@Override
		public void onGetPermissionData(int errorCode) {
			events.add("permission " + errorCode);
		}

		@Override
		public void onRequestAccountProtect(int errorCode, String errorMsg) {
			events.add("protect " + errorCode);
		}

		@Override
		public void onSkipProtectAcc(Dialog dialog) {
			// The base-class handling still runs before the line is recorded.
			super.onSkipProtectAcc(dialog);
			events.add("skip");
		}

		@Override
		public void onProtectAccComplete(int errorCode, String message, Dialog dialog) {
			super.onProtectAccComplete(errorCode, message, dialog);
			events.add("protectComplete " + errorCode);
		}
	}
}
