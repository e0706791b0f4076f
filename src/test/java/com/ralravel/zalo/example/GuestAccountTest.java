/*
 * Runs the guest-account flows through ZaloSDK and checks the listener callback that each call
 * produces. The covered behaviour is: the protect dialog opens only for a guest session,
 * protectAcc needs a login, a certified guest can be recovered on a fresh device, and password
 * recovery needs a registered email. Each step makes a call and then reads the next event recorded
 * by the listener, so the calls must stay in this order.
 */
package com.ralravel.zalo.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;
import com.ralravel.zalo.zalosdk.resource.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GuestAccountTest extends SdkTestCase {
	/**
	 * Signs in as a guest, certifies it with email and password, expects "protect 0" and returns
	 * the stored user id for later comparison.
	 */
	private long guestLoginWithCertificate() throws InterruptedException {
		ZaloSDK.Instance.authenticateWithGuest(activity, listener);
		listener.next();
		ZaloSDK.Instance.requestCertificateGuest(activity, "khach@mail.vn", "mk", listener);
		assertEquals("protect 0", listener.next());
		return ZaloSDK.Instance.getZaloId();
	}

	@Test
	public void protectDialogCertifiesOnlyAGuest() throws Exception {
		// After an authenticateWithZingMe login the protect dialog must not open at all.
		ZaloSDK.Instance.authenticateWithZingMe(activity, "lan", "mk", listener);
		listener.next();
		ZaloSDK.Instance.openProtectGuestDialog(activity, listener);
		assertNull(ShadowDialog.getLatestDialog());

		ZaloSDK.Instance.authenticateWithGuest(activity, listener);
		listener.next();
		ZaloSDK.Instance.openProtectGuestDialog(activity, listener);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submitting with no email shows an alert and leaves the dialog open.
		dialog.findViewById(R.id.submit_email_guard).performClick();
		assertEquals("Chưa nhập email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((TextView) dialog.findViewById(R.id.email_guard)).setText("khach@mail.vn");
		((TextView) dialog.findViewById(R.id.emailPass)).setText("mk");
		dialog.findViewById(R.id.submit_email_guard).performClick();
		System.gc(); // the SDK holds listeners weakly
		// A successful submit gives protectComplete with code 0, and the default
		// onProtectAccComplete closes the dialog.
		assertEquals("protectComplete 0", listener.next());
		assertFalse(dialog.isShowing());

		ZaloSDK.Instance.openProtectGuestDialog(activity, listener);
		dialog = ShadowDialog.getLatestDialog();
		// The continue button goes to onSkipProtectAcc, whose default closes the dialog.
		dialog.findViewById(R.id.tt_continue_login).performClick();
		assertEquals("skip", listener.next());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void protectAccountNeedsALogin() throws Exception {
		ZaloSDK.Instance.protectAcc(activity, "012345678", listener);
		// Before any login the code is -1019, the invalid-OAuth-code result.
		assertEquals("protect -1019", listener.next());
		ZaloSDK.Instance.authenticateWithGuest(activity, listener);
		listener.next();
		ZaloSDK.Instance.protectAcc(activity, "012345678", listener);
		assertEquals("protect 0", listener.next());
	}

	@Test
	public void recoverGuestOnAFreshDevice() throws Exception {
		long uid = guestLoginWithCertificate();
		// commit writes at once, so the stored sign-in is gone before the recovery call.
		activity.getSharedPreferences("zaloOauthPref", 0).edit().clear().commit();
		ZaloSDK.Instance.recoveryGuest(activity, "khach@mail.vn", "sai", listener);
		// A wrong password is refused with code -1003.
		assertEquals("error -1003 Sai email hoặc mật khẩu", listener.next());
		ZaloSDK.Instance.recoveryGuest(activity, "khach@mail.vn", "mk", listener);
		assertEquals("complete GUEST " + uid, listener.next());
		// After unauthenticate, a fresh guest login brings back the recovered uid, so recovery
		// replaced the device's guest identity.
		ZaloSDK.Instance.unauthenticate();
		ZaloSDK.Instance.authenticateWithGuest(activity, listener);
		assertEquals("complete GUEST " + uid, listener.next());
	}

	@Test
	public void forgottenPasswordNeedsAKnownEmail() throws Exception {
		guestLoginWithCertificate();
		ZaloSDK.Instance.recoveryPassGuest(activity, "khac@mail.vn", listener);
		// An unregistered email is refused with code -1004; the registered one gives protect 0.
		assertEquals("error -1004 Email chưa đăng ký", listener.next());
		ZaloSDK.Instance.recoveryPassGuest(activity, "khach@mail.vn", listener);
		assertEquals("protect 0", listener.next());
	}
}
