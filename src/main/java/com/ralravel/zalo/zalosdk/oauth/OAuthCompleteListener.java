/*
 * Callbacks for the SDK's sign-in and account-protection flows. Each has an empty default, so an
 * app overrides only what it needs. The only defaults that act are onSkipProtectAcc and
 * onProtectAccComplete, which handle the protect dialog.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Dialog;
import android.content.Context;

import com.ralravel.zalo.zalosdk.common.Utils;

public class OAuthCompleteListener {
	public void onGetOAuthComplete(OauthResponse response) {
	}

	public void onAuthenError(int errorCode, String message) {
	}

	public void onZaloNotInstalled(Context context) {
	}

	public void onZaloOutOfDate(Context context) {
	}

	public void onGetPermissionData(int errorCode) {
	}

	public void onRequestAccountProtect(int errorCode, String errorMsg) {
	}

	public void onStartLoading() {
	}

	public void onFinishLoading() {
	}

	public void onSkipProtectAcc(Dialog dialog) {
		dialog.dismiss();
	}

	/**
	 * Error code 0 closes the dialog; any other code keeps it open and shows the message in an
	 * alert over it, whose OK button only closes the alert.
	 */
	public void onProtectAccComplete(int errorCode, String message, Dialog dialog) {
		if (errorCode == 0) {
			dialog.dismiss();
		} else {
			Utils.showAlertDialog(dialog.getContext(), message, null);
		}
	}
}
