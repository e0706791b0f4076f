/*
 * Demo activity that starts a guest sign-in as soon as it is created and shows either the channel
 * and user id or the error code and message in a TextView. It passes every activity result on to
 * ZaloSDK so sign-in flows that start other activities can finish.
 */
package com.ralravel.zalo.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

/** The example app: signs in as a guest and shows what it gets back. */
public class ExampleActivity extends Activity {
	/**
	 * Created in onCreate before authenticateWithGuest, because the listener writes to it.
	 */
	TextView text;

	// the SDK holds its listener weakly: the app keeps it
	private final OAuthCompleteListener listener = new OAuthCompleteListener() {
		@Override
		public void onGetOAuthComplete(OauthResponse response) {
			text.setText("Đăng nhập " + response.getChannel() + ", uid " + response.getuId());
		}

		@Override
		public void onAuthenError(int errorCode, String message) {
			text.setText("Lỗi " + errorCode + ": " + message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		text = new TextView(this);
		setContentView(text);
		ZaloSDK.Instance.authenticateWithGuest(this, listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, flows that start another activity would never reach the
		// listener.
		ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, data);
	}
}
