/*
 * Runs the web sign-in or registration page in a WebView and returns its outcome as an activity
 * result. The page URL carries the app id, package name, signing-key hash and CALLBACK_URL as the
 * redirect. When the page navigates to CALLBACK_URL, the query is turned into result extras,
 * RESULT_OK is set and the activity finishes. The caller gets these extras in onActivityResult.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralravel.zalo.zalosdk.core.helper.AppInfo;

public class WebLoginActivity extends Activity {
	static final String CALLBACK_URL = "zalosdk://oauth/callback";

	/**
	 * isRegister picks the register page instead of the login page and is echoed back in the
	 * result.
	 */
	public static Intent newIntent(Context ctx, boolean isRegister) {
		return new Intent(ctx, WebLoginActivity.class).putExtra("isRegister", isRegister);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final boolean isRegister = getIntent().getBooleanExtra("isRegister", false);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every other URL itself; only the callback
				// is intercepted.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				Uri uri = Uri.parse(url);
				Intent data = new Intent();
				// getQueryParameter decodes percent-escapes, so error=0&uid=55&code=ma-55 gives
				// error 0, uid 55L and code "ma-55", and data arrives as plain JSON text; a
				// missing uid becomes 0.
				data.putExtra("error", Integer.parseInt(uri.getQueryParameter("error")));
				String uid = uri.getQueryParameter("uid");
				data.putExtra("uid", uid == null ? 0 : Long.parseLong(uid));
				data.putExtra("code", uri.getQueryParameter("code"));
				data.putExtra("data", uri.getQueryParameter("data"));
				data.putExtra("isRegister", isRegister);
				setResult(RESULT_OK, data);
				finish();
				return true;
			}
		});
		setContentView(webView);
		// appID must already be read by ZaloSDKApplication; sign_key is empty if hashing the
		// signature failed.
		webView.loadUrl(Uri.parse("https://oauth.zaloapp.com/v2/mobile/" + (isRegister ? "register" : "login"))
				.buildUpon()
				.appendQueryParameter("app_id", String.valueOf(ZaloSDKApplication.appID))
				.appendQueryParameter("pkg_name", AppInfo.getPackageName(this))
				.appendQueryParameter("sign_key", AppInfo.getApplicationHashKey(this))
				.appendQueryParameter("redirect_uri", CALLBACK_URL)
				.build().toString());
	}
}
