/*
 * Signs the host app's user in through several channels and reports every outcome through
 * OAuthCompleteListener callbacks. The channels are a companion app reached by intent, an in-app
 * web login activity, a Google account, Facebook, a username/password channel and a guest account.
 * Activity-based flows finish only when the caller forwards results into onActivityResult, which
 * routes them by request code. Server-based flows run as AsyncTasks that post to the server and,
 * on success, write the code, uid, display name and flags into the shared OauthStorage before
 * calling onGetOAuthComplete. Guest certification, protection and recovery report through a second
 * weak listener slot, so they never replace the main login listener.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralravel.zalo.devicetrackingsdk.ZPermissionManager;
import com.ralravel.zalo.zalosdk.common.Utils;
import com.ralravel.zalo.zalosdk.core.helper.AppInfo;
import com.ralravel.zalo.zalosdk.core.http.HttpClientRequest;
import com.ralravel.zalo.zalosdk.core.log.Log;
import com.ralravel.zalo.zalosdk.facebook.DialogError;
import com.ralravel.zalo.zalosdk.facebook.Facebook;
import com.ralravel.zalo.zalosdk.facebook.FacebookError;
import com.ralravel.zalo.zalosdk.facebook.SessionEvents;
import com.ralravel.zalo.zalosdk.facebook.SessionStore;
import com.ralravel.zalo.zalosdk.net.frakbot.accounts.chooser.AccountChooser;
import com.ralravel.zalo.zalosdk.resource.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class Authenticator {
	/**
	 * Created on the first Facebook login and reused afterwards; onActivityResult forwards request
	 * code 32665 to it only once it exists.
	 */
	private Facebook mFacebook;

	/**
	 * Context given at construction; unauthenticate clears preferences and the Facebook session
	 * through it, and the Facebook session is restored from it.
	 */
	private Context mContext;

	/**
	 * Persistent session store that each successful flow writes and unauthenticate blanks.
	 */
	private OauthStorage mStorage;

	/**
	 * Main listener, held weakly so this object never keeps the caller alive; AuthenticateTask
	 * sets it to null after every result it delivers.
	 */
	private WeakReference<OAuthCompleteListener> wListener;
	/**
	 * Separate weak slot for the guest certify, protect and recovery requests, so those results
	 * never reach the main login listener.
	 */
	private WeakReference<OAuthCompleteListener> wLoginFormListener;
	/**
	 * Without this strong reference the anonymous listener could be collected while its request is
	 * still running, since nothing else holds it.
	 */
	private OAuthCompleteListener protectAccListener; // the dialog's own listener, held weakly by wLoginFormListener
	
	private LocalizedString mLocalizedString;

	/**
	 * Written only by the broadcast receiver; when the companion app returns error 4, true makes
	 * receiveOAuthData retry the app login instead of reporting -1111.
	 */
	private boolean bIsZaloLoginSuccessful = false;
	/**
	 * Set when the companion app can't be launched or is below the required version;
	 * receiveOAuthData then returns early, so a later activity result doesn't cause a second
	 * callback after onZaloOutOfDate.
	 */
	private boolean bIsZaloOutOfDate = false;
	
	/**
	 * True while a result from the companion app is awaited and cleared on each exit path; being
	 * static, it is shared by every instance.
	 */
	static boolean isGetZaloOAuth = false;
	/**
	 * Mode of the current authenticate call; in receiveOAuthData it sends the returned code to
	 * plugin storage and limits when the main stored code is replaced.
	 */
	private boolean zaloPluginLogin = false;

	Authenticator(Context ctx, OauthStorage prefStorage, LocalizedString localizedString) {
		mContext = ctx;
		this.mStorage = prefStorage;
		this.mLocalizedString = localizedString;
	}

	/**
	 * Returns the live listener, or a new default OAuthCompleteListener when none was set or it
	 * has been collected, so callers never need a null check.
	 */
	protected OAuthCompleteListener getOAuthCompleteListener() {
		return this.wListener != null && this.wListener.get() != null ? this.wListener.get() : new OAuthCompleteListener();
	}

	void setOAuthCompleteListener(OAuthCompleteListener listener) {
		this.wListener = new WeakReference<OAuthCompleteListener>(listener);
	}
	
	/**
	 * Same fallback as the main getter, applied to the login-form slot.
	 */
	private OAuthCompleteListener getLoginFormOAuthCompleteListener() {
		return this.wLoginFormListener != null && this.wLoginFormListener.get() != null ? this.wLoginFormListener.get() : new OAuthCompleteListener();
	}

	private void setLoginFormOAuthCompleteListener(OAuthCompleteListener listener) {
		this.wLoginFormListener = new WeakReference<OAuthCompleteListener>(listener);
	}

	/**
	 * Resets the out-of-date flag so a failure from an earlier attempt can't suppress this
	 * attempt's result, and records the plugin mode before dispatching.
	 */
	void authenticate(Activity activity, LoginVia loginVia, boolean zaloPluginLogin, OAuthCompleteListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		}
		setOAuthCompleteListener(listener);
		bIsZaloOutOfDate = false;
		this.zaloPluginLogin = zaloPluginLogin;
		sendOAuthRequest(activity, loginVia);
	}

	

	/**
	 * Opens the web login activity with a true flag; its result comes back under request code
	 * 64725 and is handled by receiveOAuthData just like a login.
	 */
	void registerZalo(Activity activity, OAuthCompleteListener listener) {
		if (listener == null) {
		    throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		} 
		setOAuthCompleteListener(listener);
		bIsZaloOutOfDate = false;
		Intent intent = WebLoginActivity.newIntent(activity, true);
		activity.startActivityForResult(intent, 64725);
	}
	

	/**
	 * Every value other than APP and APP_OR_WEB is treated as web login. Example: APP_OR_WEB with
	 * the companion package missing sets isOAuthManual to true, so the web activity starts if
	 * online; with APP the listener gets onZaloNotInstalled instead and nothing is launched.
	 */
	private void sendOAuthRequest(Activity activity, LoginVia loginVia) {
		boolean isOAuthManual = loginVia != LoginVia.APP && loginVia != LoginVia.APP_OR_WEB;

		if (!isOAuthManual) {
			if (AppInfo.isPackageExists(activity, "com.ralravel.zalo")) {
				try {
					isGetZaloOAuth = true;
					try {
						// Removing the receiver first avoids a double registration when an earlier
						// attempt left it registered; the exception thrown when it isn't
						// registered is ignored.
						activity.unregisterReceiver(this.receiver);
					} catch (Exception ex) {

					}
					IntentFilter intentFilter = new IntentFilter("com.ralravel.zalo.action.ZALO_LOGIN_SUCCESSFUL_FOR_AUTHORIZATION_APP");
					activity.registerReceiver(this.receiver, intentFilter);
					// The intent is pinned to the companion package and carries the app id under
					// the UID extra; its result arrives in onActivityResult under 64725.
					Intent i = new Intent(
							"com.ralravel.zalo.intent.action.THIRD_PARTY_APP_AUTHORIZATION");
					i.setPackage("com.ralravel.zalo");
					i.putExtra("android.intent.extra.UID",
						ZaloSDKApplication.appID);
					activity.startActivityForResult(i,
							64725);
					
				} catch (ActivityNotFoundException | SecurityException e) {
					// When the companion app can't handle or refuses the request, the receiver is
					// removed and the attempt is treated as out of date, which also makes
					// receiveOAuthData ignore any later result.
					try {
						activity.unregisterReceiver(this.receiver);
					} catch (Exception ex) {

					}
					isGetZaloOAuth = false;
					bIsZaloOutOfDate = true;
					getOAuthCompleteListener().onZaloOutOfDate(activity);
				}
			} else {
				// APP requires the companion app; APP_OR_WEB falls back to web login by flipping
				// isOAuthManual so the block below runs.
				if (loginVia == LoginVia.APP) {
					isGetZaloOAuth = false;
					getOAuthCompleteListener().onZaloNotInstalled(activity);
				} else {
					isOAuthManual = true;
				}
			}
		}

		if (isOAuthManual) {
			// When offline, only a toast is shown and no listener callback fires.
			if (Utils.isOnline(activity)) {
				Intent intent = WebLoginActivity.newIntent(activity, false);
				activity.startActivityForResult(intent,
						64725);
			} else {
				Toast.makeText(activity, mLocalizedString.getNoNetworkMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	
	/**
	 * Runs only when the last login channel is exactly "GUEST"; otherwise it returns without
	 * showing anything. The skip button hands the dialog to onSkipProtectAcc, and submit sends the
	 * entered email and password to requestCertificateGuest. Each outcome is reported through
	 * onProtectAccComplete together with the dialog.
	 */
	void openProtectGuestDialog(final Activity activity, final OAuthCompleteListener listener)
	{
		String channel = ZaloSDK.Instance.getLastestLoginChannel();
		if(TextUtils.isEmpty(channel) || !"GUEST".equals(channel)) return;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialoglayout = inflater.inflate(R.layout.protect_acc_guest, null);
		final Dialog dialog = new Dialog(activity, R.style.ProtectAccDialogTheme);
	    dialog.setContentView(dialoglayout);
	    // The dialog can't be cancelled by back or outside touches; the listener callbacks below
	    // are the only shown paths that receive it.
	    dialog.setCancelable(false);
	    final TextView email_guard = dialoglayout.findViewById(R.id.email_guard);
	    final TextView pass_guard = dialoglayout.findViewById(R.id.emailPass);
	    pass_guard.setTypeface(Typeface.DEFAULT); 
	    pass_guard.setTransformationMethod(new PasswordTransformationMethod());    
	    dialog.show();
	    dialoglayout.findViewById(R.id.tt_continue_login).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (listener != null)
					listener.onSkipProtectAcc(dialog);
	    	}
	    });
	    dialoglayout.findViewById(R.id.submit_email_guard).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		String email = email_guard.getText().toString().trim();
	    		String pass = pass_guard.getText().toString();
	    		// The request is sent only when both fields are non-empty; the email is trimmed
	    		// but the password is not, so a password made only of spaces is accepted.
	    		if(TextUtils.isEmpty(email))
	    			Utils.showAlertDialog(activity, "Chưa nhập email", null);
	    		else if(TextUtils.isEmpty(pass))
	    			Utils.showAlertDialog(activity, "Chưa nhập password", null);
	    		else
	    		{
	    			// Wraps the caller's listener so both server results and transport or parse
	    			// errors arrive as onProtectAccComplete, while loading callbacks drive a
	    			// progress dialog.
	    			OAuthCompleteListener authCompleteListener = new OAuthCompleteListener() {
	    				ProgressDialog progressDialog;

	    				@Override
	    				public void onAuthenError(int errorCode, String message) {
	    					super.onAuthenError(errorCode, message);
	    					if (listener != null)
	    						listener.onProtectAccComplete(errorCode, message, dialog);
	    				}
	    				
	    				@Override
	    				public void onRequestAccountProtect(int errorCode, String errorMsg) {	    					
	    					if (listener != null)
	    						listener.onProtectAccComplete(errorCode, errorMsg, dialog);
	    				}
	    				
	    				// A new progress dialog is built on each call and shown only while the
	    				// activity is not finishing; any exception is swallowed.
	    				public void onStartLoading() {
	    					try {
	    						progressDialog = new ProgressDialog(
	    						        activity);
	    						progressDialog.setTitle("");
	    						progressDialog.setCancelable(false);
	    						progressDialog.setMessage("Đang xử lý");

	    						if (activity != null && !activity.isFinishing()) {
	    							progressDialog.show();
	    						}
	    					} catch (Exception ex) { }
	    				}
	    				
	    				// If the progress dialog was never created, the resulting exception is
	    				// swallowed here, so the result callback that follows still runs.
	    				public void onFinishLoading() { 
	    					try {
	    						if (activity != null && !activity.isFinishing()) {
	    							if (progressDialog.isShowing()) {
	    								progressDialog.dismiss();
	    							}
	    						}
	    					} catch (Exception ex) { }
	    				}
	    			};
	    			
	    			// Stored before the request starts, so the weak login-form slot set inside
	    			// requestCertificateGuest still has a live target when the task finishes.
	    			protectAccListener = authCompleteListener;
	    			ZaloSDK.Instance.requestCertificateGuest(activity, email, pass, authCompleteListener);
	    		}
	    	}

	    });
	}

	/**
	 * The server logout runs in the background only when a code is stored, and local clearing
	 * doesn't wait for it. Per-user preference keys end with the uid, so uid 123 removes
	 * "MAX_PAGING123" and the three similar keys. An exception at any step silently skips the
	 * remaining clearing.
	 */
	void unauthenticate() {
		try {
			UnauthenticateTask task = new UnauthenticateTask();
			task.oauthCode = mStorage.getOAuthCode();
			if (!TextUtils.isEmpty(task.oauthCode)) {
				task.execute((Void[]) null);
			}
			// The uid is read here, before the stored id is reset to 0 below.
			long uid = ZaloSDK.Instance.getZaloId();
			mContext.getSharedPreferences("zacPref", 0).edit().remove(
					"MAX_PAGING" + uid).remove("GIFTCODE_EXPIRED_TIME" + uid)
					.remove("CACHE_CODE_LIST" + uid).remove(
							"CURRENT_PAGE" + uid).commit();
			mStorage.setAccessToken("");
			mStorage.setOAuthCode("", "");
			mStorage.setZaloId(0);
			mStorage.setZaloDisplayName("");
			mStorage.setZaloPluginOAuthCode("");
			mStorage.setSocialId("");
			SessionStore.clear(mContext);
		} catch (Exception ex) {

		}
	}
	
	/**
	 * A null or empty code returns false and reports -1019 to the callback at once. Otherwise it
	 * returns true without waiting; true only means the code is non-empty, and a server check runs
	 * only when a callback is given.
	 */
	boolean isAuthenticate(String code, ValidateOAuthCodeCallback callback) {
		if (code == null || code.length() == 0) {
			if (callback != null)callback.onValidateComplete(false, -1019, -1, null);
			return false;
		} if (callback != null) {
			ValidateOAuthCodeTask task = new ValidateOAuthCodeTask(code, callback);
			task.execute();
		}
		return true;
	}

	/**
	 * Background logout request; the response is parsed but the result is discarded.
	 */
	private class UnauthenticateTask extends AsyncTask<Void, Void, String> {
		String oauthCode;

		@Override
		protected String doInBackground(Void... arg0) {
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST,
					"https://oauth.zaloapp.com/v2/zalo/oauth_logout");
			request.addParams("appId", String.valueOf(ZaloSDKApplication.appID));
			request.addParams("oauthCode", oauthCode);
			request.addParams("frm", "sdk");
			
			// Platform and SDK version travel as a JSON string; a JSONException is only logged,
			// and whatever was already put is still sent.
			JSONObject dataJsonObject = new JSONObject();
			try {
				dataJsonObject.put("pl", "android");
				dataJsonObject.put("sdkv", ZaloSDK.Instance.getVersion());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			request.addParams("data", dataJsonObject.toString());
			
			return request.getText();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// The parsed error value is not used, and any parse failure, including a null
				// response, is ignored.
				JSONObject object = new JSONObject(result);
				object.getInt("error");
			} catch (Exception exception) {
			}
		}
	}
	
	/**
	 * Background check of an OAuth code; the constructor rejects a null callback, so onPostExecute
	 * can call it without checks.
	 */
	private class ValidateOAuthCodeTask extends AsyncTask<Void, Void, String> {
		ValidateOAuthCodeCallback callback;
		String code;
		ValidateOAuthCodeTask(String code, ValidateOAuthCodeCallback callback) {
			if (callback == null) {
				throw new IllegalArgumentException("callback can't be null");
			}
			this.callback = callback;
			this.code = code;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST,
					"https://oauth.zaloapp.com/v2/mobile/validate_oauth_code");
			request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
			request.addParams("code", code);
			request.addParams("version", ZaloSDK.Instance.getVersion());
			
			
			request.addParams("frm", "sdk");
			
			return request.getText();
		}

		/**
		 * On error 0 the certification and protection flags are updated only when the returned uid
		 * matches the stored id, so checking another user's code leaves the current user's flags
		 * alone; success is reported either way. A nonzero error is passed through as is, and any
		 * parse failure, including a null response, reports -1000.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("error");
				if (errorCode == 0) {
					JSONObject data = object.getJSONObject("data");
					long id = data.getLong("uid");
					if (id == mStorage.getZaloId()) {
						int zcert = data.optInt("zcert");
						int zprotect = data.optInt("zprotect");
						mStorage.setIsGuestCertificated(zcert);
						mStorage.setIsProtected(zprotect);
					}
					callback.onValidateComplete(true, 0, id, code);
				} else {
					callback.onValidateComplete(false, errorCode, -1, null);
				}
			} catch (Exception exception) {
				callback.onValidateComplete(false, -1000, -1, null);
			}
		}
	}


	/**
	 * Routes results by request code: 32665 to Facebook, 64725 to receiveOAuthData, 64726 to
	 * receivePermissionData and 64727 to the Google flow. It returns true only for 64725, 64726
	 * and 64727 with data, so the Facebook route and a null-data Google result still return false.
	 */
	boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		Context ctx = activity.getApplicationContext();
		if (requestCode == 32665) {
			if (mFacebook != null) {
				mFacebook.authorizeCallback(requestCode, resultCode, data);
			}
		} else if (requestCode == 64725) {
			receiveOAuthData(activity, data);
			return true;
		} else if (requestCode == 64726) {
			receivePermissionData(activity, data);
			return true;
		} else if (requestCode == 64727) {
			// The account picker, the recoverable-auth intent and the Play services error dialog
			// all use 64727, so each of their results is read here for the account name extra.
			if (data != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
				GetAccessTokenGooglePlusTask task = new GetAccessTokenGooglePlusTask(new WeakReference<Activity>(activity), ctx, accountName, SCOPE);
				task.execute();
				return true;
			} else {
				// A cancelled Google result with no data reports -1114 with an empty message; any
				// other result with no data reports -1205.
				if (resultCode == Activity.RESULT_CANCELED) {
					getOAuthCompleteListener().onAuthenError(-1114, "");
				} else {
					getOAuthCompleteListener().onAuthenError(-1205, "Không thể đăng nhập Google.");
				}
			}
		}
		return false;
	}

	/**
	 * Handles results from both the companion app and the web login. The wait flag and receiver
	 * are cleared first, before the out-of-date check, so an ignored result still leaves no
	 * receiver behind. Error 203 maps to -1118, 0 is success, and 4 retries or reports -1111. Any
	 * other value goes through ZaloOAuthResultCode.findById.
	 */
	void receiveOAuthData(Activity activity, Intent data) {
		isGetZaloOAuth = false;
		try {
			activity.unregisterReceiver(this.receiver);
		} catch (Exception e) {
			
		}

		if (bIsZaloOutOfDate) {
			return;
		}
		// The access token is cleared before the result is read, so a new result never sits beside
		// an old token.
		mStorage.setAccessToken("");
		
		if (null != data) {
			int error = data.getIntExtra("error", 0);
			if (error == 203) {
				getOAuthCompleteListener().onAuthenError(-1118,
						"Không thể đăng nhập Zalo.");
			} else if (error == 0) {
				long id = data.getLongExtra("uid", 0);
				String code = data.getStringExtra("code");
				boolean isRegister = data.getBooleanExtra("isRegister", false);
				
				if(zaloPluginLogin){
					mStorage.setZaloPluginOAuthCode(code);
					mStorage.setZaloPluginUserId(id);
				}
				
				// In normal mode the main code and id are always replaced. In plugin mode they are
				// replaced only when no main code is stored: with "abc" stored, the new code goes
				// to plugin storage only and "abc" stays.
				if((zaloPluginLogin && TextUtils.isEmpty(mStorage.getOAuthCode())) || (!zaloPluginLogin))
				{
					mStorage.setOAuthCode(LoginChannel.ZALO.toString(), code);
					mStorage.setZaloId(id);
					try {
						// Display name and protection flag are read from the nested data object; a
						// parse failure is only logged, and the code and id already stored remain.
						String jsData = data.getStringExtra("data");
						JSONObject jsonObject = new JSONObject(jsData);
						JSONObject exData = jsonObject.getJSONObject("data");
						String displayname = exData.getString("display_name");
						int zprotect = exData.optInt("zprotect");
						mStorage.setIsProtected(zprotect);
						mStorage.setZaloDisplayName(displayname);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
						
				// The response carries the new code even in the plugin case where main storage was
				// left unchanged.
				OauthResponse resp = new OauthResponse(id, code,
						LoginChannel.ZALO);
				resp.setRegister(isRegister);
				getOAuthCompleteListener().onGetOAuthComplete(resp);

			} else if (error == 4) {
				// The retry reuses the current listener; authenticate resets the out-of-date flag
				// and launches the companion app again.
				if (bIsZaloLoginSuccessful) {
					authenticate(activity, LoginVia.APP, zaloPluginLogin, getOAuthCompleteListener());
				} else {
					getOAuthCompleteListener().onAuthenError(-1111, "");
				}
			} else {
				// The generic message is replaced only by a non-empty errorMsg found in the data
				// JSON extra.
				int e = ZaloOAuthResultCode.findById(error);
				String errorMsg = "Không thể đăng nhập Zalo.";
				try {
					String jsData = data.getStringExtra("data");
					if (!TextUtils.isEmpty(jsData)) {
						JSONObject jsonObject = new JSONObject(jsData);
						String msg = jsonObject.getString("errorMsg");
						if (msg != null && msg.length() > 0) {
							errorMsg = msg;
						}
					}
				} catch (Exception ex) {
					Log.v("zalo return empty message");
				}

				getOAuthCompleteListener().onAuthenError(e, errorMsg);
			}
		} else {
			getOAuthCompleteListener().onAuthenError(-1111, "");
		}
	}
	
	/**
	 * Returns true when the installed companion's versionCode is at least version. Example: 90
	 * required and 85 installed returns false. That case, or a missing package, sets the
	 * out-of-date state and calls onZaloOutOfDate before returning.
	 */
	private boolean checkZaloVersionSupport(Context ctx, int version) {
		PackageInfo pInfo;
		try {
			pInfo = ctx.getPackageManager().getPackageInfo("com.ralravel.zalo", 0);
			if (pInfo.versionCode < version) {
				isGetZaloOAuth = false;
				bIsZaloOutOfDate = true;
				getOAuthCompleteListener().onZaloOutOfDate(ctx);
				return false;
			} else {
				return true;
			}
		} catch (PackageManager.NameNotFoundException nnfe) {
			isGetZaloOAuth = false;
			bIsZaloOutOfDate = true;
			getOAuthCompleteListener().onZaloOutOfDate(ctx);
			return false;
		}
	}
	

	/**
	 * Needs companion versionCode 90 or higher. It sends the app id, current code, package name,
	 * signing hash, SDK version and permission name, and the result returns as 64726 to
	 * receivePermissionData.
	 */
	void requestPermissions(Activity activity, Enum<Permissions> permission, OAuthCompleteListener listener) {
		if (listener == null) {
		    throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		} 
		setOAuthCompleteListener(listener);
		//Check version
		boolean isZaloSupport = checkZaloVersionSupport(activity, 90);
		
		if (!isZaloSupport) {
			return;
		}
		Context ctx = activity.getApplicationContext();
		Intent i = new Intent("com.ralravel.zalo.intent.action.THIRD_PARTY_REQ_PERM");
		i.setPackage("com.ralravel.zalo");
		i.putExtra("app_id", ""+ ZaloSDK.Instance.getAppID());
		i.putExtra("oauth", ZaloSDK.Instance.getOAuthCode());
		i.putExtra("pkg_name", AppInfo.getPackageName(ctx));
		i.putExtra("sign_key", AppInfo.getApplicationHashKey(ctx));
		i.putExtra("sdk_version", ZaloSDK.Instance.getVersion());
		i.putExtra("permission", permission.toString());
		activity.startActivityForResult(i, 64726);
	}
	
	/**
	 * A missing error extra defaults to 0 before mapping through findById; null data reports
	 * -1111.
	 */
	void receivePermissionData(Activity activity, Intent data) {
		if (null != data) {
			int error = data.getIntExtra("error", 0);
			int e = ZaloOAuthResultCode.findById(error);
			getOAuthCompleteListener().onGetPermissionData(e);
		} else {
			getOAuthCompleteListener().onGetPermissionData(-1111);
		}
	}


	/**
	 * Offline reports -1000. On Android M or higher without GET_ACCOUNTS, the picker is shown
	 * instead of reading accounts. More than one Google account shows the picker, exactly one
	 * fetches a token directly, and none reports -1000. Any exception while reading accounts also
	 * falls back to the picker.
	 */
	void authenticateWithGooglePlus(Activity activity,
			OAuthCompleteListener listener, int overrideTheme) {
		if(listener == null) {
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		}
		
		setOAuthCompleteListener(listener);
		Context ctx = activity.getApplicationContext();
		
		boolean isOnline = Utils.isOnline(ctx);
		if (!isOnline) {
			if(listener != null)
				listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
			return;
		}
		
		try {
			// Get account from device
			if (ZPermissionManager.isAndroidMOrHigher() && 
					!ZPermissionManager.isPermissionGranted(ctx, "android.permission.GET_ACCOUNTS")) {
				showGoogleAccountPicker(activity, ctx, overrideTheme);
				return;
			}
			
			AccountManager accountManager = AccountManager.get(ctx);
			Account[] list = accountManager.getAccountsByType("com.google");
			if (list.length > 1) {
				showGoogleAccountPicker(activity, ctx, overrideTheme);
			}
			// exist only one account -> perform login
			else if (list.length == 1) {
				String accountName = list[0].name;
				String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
				GetAccessTokenGooglePlusTask task = new GetAccessTokenGooglePlusTask(new WeakReference<Activity>(activity), ctx, accountName, SCOPE);
				task.execute();
			}
			// exist no account
			else {
				getOAuthCompleteListener().onAuthenError(-1000,
						"Bạn chưa cài đặt tài khoản Google, hãy vào Cài đặt -> Tài khoản để thêm ít nhất một tài khoản.");
			}
		} catch (Exception ex) {
			showGoogleAccountPicker(activity, ctx, overrideTheme);
		}
	}
	
	/**
	 * Builds a chooser limited to Google accounts and adds theme extras only for a nonzero
	 * overrideTheme. The pick returns under 64727; failing to build or start the chooser reports
	 * -1000 with the exception message.
	 */
	private void showGoogleAccountPicker(Activity activity, Context ctx, int overrideTheme) {
		try {
			Intent intent = AccountChooser.newChooseAccountIntent(
					null,
					null, 
					new String[] {"com.google"},
					true,
					null, 
					null, 
					null, 
					null,
					ctx);
			// For changing theme
			if (overrideTheme != 0) {
				intent.putExtra("overrideTheme", overrideTheme);
				intent.putExtra("overrideCustomTheme", 0);
			}
			activity.startActivityForResult(intent, 64727);
		} catch (Exception ex) {
			getOAuthCompleteListener().onAuthenError(-1000,
					"Không thể đăng nhập tài khoản google: " + ex.getMessage());
		}
	}

	/**
	 * Sends the Google access token to the server through the shared AuthenticateTask flow.
	 */
	private class AuthenticateWithGooglePlusTask extends AuthenticateTask {

		private String accessToken;

		public AuthenticateWithGooglePlusTask(Context context, String accessToken) {
			super(context, LoginChannel.GOOGLE);
			this.accessToken = accessToken;
		}

		@Override
		protected String authenticateUrl() {
			return  "https://oauth.zaloapp.com/v2/mobile/google";
		}

		@Override
		protected void customizeParam(HttpClientRequest request) {
			request.addParams("access_token", accessToken);
		}

	}

	/**
	 * Fetches a Google token off the main thread and, when one is obtained, chains
	 * AuthenticateWithGooglePlusTask. Loading callbacks bracket the fetch.
	 */
	private class GetAccessTokenGooglePlusTask extends AsyncTask<Void, Void, String> {

		private String name;
		private WeakReference<Activity> weakActivity;
		private String scope;
		private Context ctx;
		/**
		 * Separates hard failures from recoverable ones. Recoverable cases leave the token null
		 * and this false, so onPostExecute reports nothing and the flow resumes when the user's
		 * action returns under 64727.
		 */
		private boolean failed = false;

		public GetAccessTokenGooglePlusTask(WeakReference<Activity> weakActivity, Context ctx, String name, String scope) {
			this.name = name;
			this.weakActivity = weakActivity;
			this.scope = scope;
			this.ctx = ctx;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			getOAuthCompleteListener().onStartLoading();
		}

		@Override
		protected String doInBackground(Void... params) {

			String token = null;
			// A null account name or a collected activity returns null with failed still false, so
			// no callback fires except onFinishLoading.
			if (name == null) {
				return null;
			}
			final Activity act = weakActivity.get();
			if (act == null) {
				return null;
			}

			try {
				//Get token
				token = GoogleAuthUtil.getToken(act, name, scope);
			} catch (GooglePlayServicesAvailabilityException e) {
				// doInBackground runs off the UI thread, so the error dialog is posted to it. The
				// activity is fetched again there because it may have been destroyed in between.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Activity act = weakActivity.get();
						if (act != null) {
							Dialog dialog = GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), act,
									64727);

							dialog.show();
						}
					}
				});
			} catch (UserRecoverableAuthException e) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Activity act = weakActivity.get();
						if (act != null) {
							act.startActivityForResult(e.getIntent(),
									64727);
						}
					}
				});
			} catch (IOException|GoogleAuthException|RuntimeException e) {
				// Only these failures set failed, which makes onPostExecute report -1205.
				e.printStackTrace();
				failed = true;
			}
			return token;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				getOAuthCompleteListener().onFinishLoading();
			} catch (Exception ex) { }
			
			// A non-null token starts the server exchange; if the exchange can't be started, -1000
			// is reported.
			if (result != null) {
				try {
					AuthenticateWithGooglePlusTask task = new AuthenticateWithGooglePlusTask(ctx, result);
					task.execute();
				} catch (Exception ex) {
					ex.printStackTrace();
					getOAuthCompleteListener().onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
				}
			} else if (failed) {
				getOAuthCompleteListener().onAuthenError(-1205, "Không thể đăng nhập Google.");
			}
		}
	}

	/**
	 * Checks connectivity and that a Facebook app id is configured; a missing id reports -1105.
	 * The Facebook object is built once and its session restored. The authorize result must reach
	 * onActivityResult under 32665 for authorizeCallback to finish the dialog. Completion
	 * exchanges the token with the server, cancel reports -1114 and errors report -1105.
	 */
	void authenticateWithFacebook(Activity context, OAuthCompleteListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		}

		setOAuthCompleteListener(listener);
		Context ctx = context.getApplicationContext();
		boolean isOnline = Utils.isOnline(ctx);
		if (!isOnline) {
			if (listener != null) {
				listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
			}
			return;
		}

		if ((ZaloSDKApplication.facebookAppID == null ||
				ZaloSDKApplication.facebookAppID.length() == 0) &&
				listener != null) {
			listener.onAuthenError(-1105, "Không tìm thấy meta-data com.facebook.sdk.ApplicationId");
			return;
		}

		if (mFacebook == null) {

			mFacebook = new Facebook(context.getApplicationContext(), ZaloSDKApplication.facebookAppID);
			SessionStore.restore(mFacebook, mContext);
		}

		mFacebook.authorize(new WeakReference<Activity>(context),
				new String[]{"public_profile", "email", "user_friends"}, 32665,
				new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError error) {
						SessionEvents.onLoginError(error.getMessage());
						getOAuthCompleteListener().onAuthenError(-1105, "Không thể đăng nhập Facebook.");
					}

					@Override
					public void onError(DialogError error) {
						SessionEvents.onLoginError(error.getMessage());
						getOAuthCompleteListener().onAuthenError(-1105, "Không thể đăng nhập Facebook.");
					}

					@Override
					public void onComplete(Bundle values) {
						SessionEvents.onLoginSuccess();
						AuthenticateWithFacebookTask task = new AuthenticateWithFacebookTask(ctx, mFacebook.getAccessToken());
						task.execute();
					}

					@Override
					public void onCancel() {
						SessionEvents.onLoginError("Action Canceled");
						getOAuthCompleteListener().onAuthenError(-1114, "");
					}
				});
	}

	/**
	 * Besides the server code, attaches the Facebook token and its expiry to the response through
	 * customizeResponse.
	 */
	private class AuthenticateWithFacebookTask extends AuthenticateTask {

		private String accessToken;

		public AuthenticateWithFacebookTask(Context context, String accessToken) {
			super(context, LoginChannel.FACEBOOK);
			this.accessToken = accessToken;
		}

		@Override
		protected String authenticateUrl() {
			return "https://oauth.zaloapp.com/v2/mobile/facebook";
		}

		@Override
		protected void customizeParam(HttpClientRequest request) {
			request.addParams("access_token", accessToken);
		}

		@Override
		protected void customizeResponse(OauthResponse response) {
			// mFacebook is read when the response arrives and returns its current token and
			// expiry.
			response.setFacebookAccessToken(mFacebook.getAccessToken());
			response.setFacebookExpireTime(mFacebook.getAccessExpires());
		}
	}

	/**
	 * Offline reports -1000; otherwise the username and password are posted by
	 * AuthenticateWithZingMeTask.
	 */
	void authenticateWithZingMe(Context context, String username, String password, OAuthCompleteListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		}

		setOAuthCompleteListener(listener);
		Context ctx = context.getApplicationContext();
		boolean isOnline = Utils.isOnline(ctx);
		if (!isOnline) {
			if (listener != null) {
				listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
			}
			return;
		}

		AuthenticateWithZingMeTask task = new AuthenticateWithZingMeTask(ctx, username, password);
		task.execute();
	}

	private class AuthenticateWithZingMeTask extends AuthenticateTask {
		AuthenticateWithZingMeTask(Context context, String username, String password) {
			super(context, LoginChannel.ZINGME);
			this.username = username;
			this.password = password;
		}

		private String username;
		private String password;

		@Override
		protected String authenticateUrl() {
			return "https://oauth.zaloapp.com/v2/mobile/zing";
		}

		@Override
		protected void customizeParam(HttpClientRequest request) {
			// Credentials travel as the "u" and "p" form parameters.
			request.addParams("u", username);
			request.addParams("p", password);
		}
	}
	
	/**
	 * Posts the stored guest device id; on success AuthenticateTask also stores the returned zgId
	 * and certification flag, which happens only for this subclass.
	 */
	void authenticateWithGuest(Context context, OAuthCompleteListener listener) {
		if (listener == null) {
		    throw new IllegalArgumentException("OAuthCompleteListener must be set.");
		} 
		
		setOAuthCompleteListener(listener);
		
		Context ctx = context.getApplicationContext();
		boolean isOnline = Utils.isOnline(ctx);
		if (!isOnline) {
			if(listener != null)
				listener.onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
			return;
		}

		String deviceId = mStorage.getGuestDeviceId();
		AuthenticateWithGuestTask task = new AuthenticateWithGuestTask(ctx, deviceId);
		task.execute();
	}
	
	/**
	 * Uses the login-form slot, so the main listener is untouched. A null listener is not
	 * rejected: the getter then hands back a default instance.
	 */
	void requestCertificateGuest(Context context, String email, String pass, OAuthCompleteListener listener)
	{
		setLoginFormOAuthCompleteListener(listener);
		
		Context ctx = context.getApplicationContext();
		boolean isOnline = Utils.isOnline(ctx);
		if (!isOnline) {
			getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");		
			return;
		}

		String zgId = mStorage.getGuestDeviceId();
		RequestCertificateGuestTask task = new RequestCertificateGuestTask(ctx, email, pass, zgId);
		task.execute();
	}
	
	/**
	 * Posts cmnd under the govId parameter together with the current OAuth code; results go to the
	 * login-form listener.
	 */
	void protectAcc(Context context, String cmnd, OAuthCompleteListener listener) {
		setLoginFormOAuthCompleteListener(listener);
        Context ctx = context.getApplicationContext();
        boolean isOnline = Utils.isOnline(ctx);
        if (!isOnline) {
        	getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");
            return;
        }

        ProtectAccTask  task = new ProtectAccTask(ctx, cmnd);
        task.execute();
    }
	
	/**
	 * On success, replaces the stored session with the recovered guest account.
	 */
	void recoveryGuest(Context context, String email, String pass, OAuthCompleteListener listener) {
		setLoginFormOAuthCompleteListener(listener);
        Context ctx = context.getApplicationContext();
        boolean isOnline = Utils.isOnline(ctx);
        if (!isOnline) {
        	getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");	
            return;
        }

        RecoveryGuestTask  task = new RecoveryGuestTask(ctx, email, pass);
        task.execute();
    }
	
	/**
	 * Asks the server to handle a forgotten guest password for the email; success reaches
	 * onRequestAccountProtect and a server error reaches onAuthenError.
	 */
	void recoveryPassGuest(Context context, String email, OAuthCompleteListener listener) {
		setLoginFormOAuthCompleteListener(listener);
        Context ctx = context.getApplicationContext();
        boolean isOnline = Utils.isOnline(ctx);
        if (!isOnline) {
        	getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Mạng không ổn định, vui lòng thử lại sau");	
            return;
        }

        RecoveryPassGuestTask  task = new RecoveryPassGuestTask(ctx, email);
        task.execute();
    }

    /**
     * Any server error code, zero or not, goes to onRequestAccountProtect; only a failure to
     * parse, including a missing errorMsg field, reports -1000 through onAuthenError.
     */
    private class ProtectAccTask extends AsyncTask<Void, Void, String> {

        private String url = "https://oauth.zaloapp.com/v2/mobile/protect-account";
        private Context context;
        String cmnd;

        public ProtectAccTask(Context context, String cmnd) {
            this.context = context;
            this.cmnd = cmnd;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            getLoginFormOAuthCompleteListener().onStartLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            request.addParams("code", ZaloSDK.Instance.getOAuthCode());
            request.addParams("govId", cmnd);
            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
            	getLoginFormOAuthCompleteListener().onFinishLoading();
            } catch (Exception ex) { }
            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                String errorMsg = object.getString("errorMsg");
                getLoginFormOAuthCompleteListener().onRequestAccountProtect(errorCode, errorMsg);
            } catch (Exception ex) {
                ex.printStackTrace();
                getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }
        }
    }
    
    /**
     * Logs in as an existing guest account by email and password and overwrites every stored
     * session field on success.
     */
    private class RecoveryGuestTask extends AsyncTask<Void, Void, String> {
        private String url = "https://oauth.zaloapp.com/v2/mobile/recover-guest";
        private Context context;
        String email;
        String pass;

        public RecoveryGuestTask(Context context, String email, String pass) {
            this.context = context;
            this.email = email;
            this.pass = pass;
        }
        

        protected void onPreExecute() {
            super.onPreExecute();
            getLoginFormOAuthCompleteListener().onStartLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            request.addParams("email", email);
            request.addParams("passwd", pass);
            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                getLoginFormOAuthCompleteListener().onFinishLoading();
            } catch (Exception ex) { }
            
            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                String errorMsg = object.getString("errorMsg");
                
                if (errorCode == 0) {
                	// optString gives an empty string when zgId is absent, and that empty value is
                	// still stored as the guest device id below.
                	String zgId = object.optString("zgId");
                	JSONObject data = object.getJSONObject("data");

                    String oauth = data.getString("code");
                    long uid = data.getLong("uid");
                    String name = data.getString("display_name");
                    // zcert is read from the top-level object while zprotect comes from data;
                    // optInt gives 0 when a field is missing.
                    int zcert = object.optInt("zcert");
                    int zprotect = data.optInt("zprotect");
                    mStorage.setOAuthCode(LoginChannel.GUEST.toString(), oauth);
                    mStorage.setAccessToken("");
                    mStorage.setZaloId(uid);
                    mStorage.setZaloDisplayName(name);
                    mStorage.setIsProtected(zprotect);
                    
                    mStorage.setGuestDeviceId(zgId);
                    mStorage.setIsGuestCertificated(zcert);
                    getLoginFormOAuthCompleteListener().onGetOAuthComplete(new OauthResponse(uid, oauth, LoginChannel.GUEST));
                } else {
                	getLoginFormOAuthCompleteListener().onAuthenError(errorCode, errorMsg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }
        }
    }
    
    private class RecoveryPassGuestTask extends AsyncTask<Void, Void, String> {

        private String url = "https://oauth.zaloapp.com/v2/mobile/forgot-passwd-guest";
        private Context context;
        String email;

        public RecoveryPassGuestTask(Context context, String email) {
            this.context = context;
            this.email = email;
        }


        protected void onPreExecute() {
            super.onPreExecute();
            getLoginFormOAuthCompleteListener().onStartLoading();
        }


        @Override
        protected String doInBackground(Void... params) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            request.addParams("email", email);
            
            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
            	getLoginFormOAuthCompleteListener().onFinishLoading();
            } catch (Exception ex) { }
            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                String errorMsg = object.getString("errorMsg");
                if (errorCode == 0) {
                	getLoginFormOAuthCompleteListener().onRequestAccountProtect(errorCode, errorMsg);
                } else {
                	getLoginFormOAuthCompleteListener().onAuthenError(errorCode, errorMsg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }
        }
    }
    
  
    
    
    /**
     * Binds an email and password to the current guest device id; the server's error code and
     * message always go to onRequestAccountProtect, and only parse failures report -1000.
     */
    private class RequestCertificateGuestTask extends AsyncTask<Void, Void, String> {

        private String url = "https://oauth.zaloapp.com/v2/mobile/req-cert-guest";
        private Context context;
        String email;
        String pass;
        String zgId;

        public RequestCertificateGuestTask(Context context, String email, String pass, String zgId) {
            this.context = context;
            this.email = email;
            this.zgId = zgId;
            this.pass = pass;
        }


        protected void onPreExecute() {
            super.onPreExecute();
            getLoginFormOAuthCompleteListener().onStartLoading();
        }


        @Override
        protected String doInBackground(Void... params) {
            HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, url);
            request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
            request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
            request.addParams("pkg_name", AppInfo.getPackageName(context));
            request.addParams("email", email);
            request.addParams("zgId", zgId);
            request.addParams("passwd", pass);
            return request.getText();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
            	getLoginFormOAuthCompleteListener().onFinishLoading();
            } catch (Exception ex) { }
            try {
                JSONObject object = new JSONObject(result);
                int errorCode = object.getInt("error");
                String errorMsg = object.getString("errorMsg");
                getLoginFormOAuthCompleteListener().onRequestAccountProtect(errorCode, errorMsg);
            } catch (Exception ex) {
                ex.printStackTrace();
                getLoginFormOAuthCompleteListener().onAuthenError(-1000, "Có lỗi xảy ra. Xin vui lòng thử lại.");
            }
        }
    }

	/**
	 * Guest login keyed only by the stored device id, sent as zgId.
	 */
	private class AuthenticateWithGuestTask extends AuthenticateTask {
		private String deviceId;
		public AuthenticateWithGuestTask(Context context, String deviceId) {
			super(context, LoginChannel.GUEST);
			this.deviceId = deviceId;
		}

		@Override
		protected String authenticateUrl() {
			return  "https://oauth.zaloapp.com/v2/mobile/guest";
		}

		@Override
		protected void customizeParam(HttpClientRequest request) {
			request.addParams("zgId", deviceId);
		}
	}

	/**
	 * Template shared by the server login channels. Subclasses supply the URL and extra
	 * parameters, and may adjust the response through customizeResponse before onGetOAuthComplete.
	 * onPreExecute and onPostExecute bracket each request with onStartLoading and onFinishLoading
	 * on the main listener.
	 */
	private abstract class AuthenticateTask extends AsyncTask<Void, Void, String> {

		protected Context context;
		protected LoginChannel channel;
		
		protected AuthenticateTask(Context context, LoginChannel channel) {
			this.context = context;
			this.channel = channel;
		}

		protected void onPreExecute() {
			getOAuthCompleteListener().onStartLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClientRequest request = new HttpClientRequest(HttpClientRequest.Type.POST, authenticateUrl());
			request.addParams("app_id", String.valueOf(ZaloSDKApplication.appID));
			request.addParams("version", ZaloSDK.Instance.getVersion());
			request.addParams("sign_key", AppInfo.getApplicationHashKey(context));
			request.addParams("pkg_name", AppInfo.getPackageName(context));
			request.addParams("frm", "sdk");
			// Subclass parameters are added after the common ones.
			customizeParam(request);
			return request.getText();
		}

		protected abstract String authenticateUrl();
		protected abstract void customizeParam(HttpClientRequest request);
		protected void customizeResponse(OauthResponse response) {}

		@Override
		protected void onPostExecute(String result) {
			// Loading ends before the result is parsed; an exception from the listener here is
			// ignored, so the result is still delivered.
			try {
				getOAuthCompleteListener().onFinishLoading();
			} catch (Exception ex) { }
			
			try {
				JSONObject object = new JSONObject(result);
				int errorCode = object.getInt("error");
				// getString throws when errorMsg is missing, so even a success response without it
				// is reported as -1000.
				String errorMsg = object.getString("errorMsg");
				if (errorCode == 0) {
					String zgId = object.optString("zgId");
					JSONObject data = object.getJSONObject("data");

					String oauth = data.getString("code");
					long uid = data.getLong("uid");
					String name = data.getString("display_name");
					// zcert comes from the top level, while zprotect and socialId come from data;
					// missing values become 0 and an empty string.
					int zcert = object.optInt("zcert");
					int zprotect = data.optInt("zprotect");
					String socialId = data.optString("socialId");

					mStorage.setOAuthCode(channel.toString(), oauth);
					mStorage.setAccessToken("");
					mStorage.setZaloId(uid);
					mStorage.setZaloDisplayName(name);
					mStorage.setIsProtected(zprotect);
					mStorage.setSocialId(socialId);
					
					// Only guest logins update the guest device id and certification flag; other
					// channels leave them unchanged.
					if(this instanceof AuthenticateWithGuestTask) {
	                    mStorage.setGuestDeviceId(zgId);
	                    mStorage.setIsGuestCertificated(zcert);
	                }
					OauthResponse response = new OauthResponse();
					response.setuId(uid);
					response.setOauthCode(oauth);
					response.setChannel(channel);
					response.setSocialId(socialId);
					customizeResponse(response);
					getOAuthCompleteListener().onGetOAuthComplete(response);
				} else {
					int e = ZaloOAuthResultCode.findById(errorCode);
					getOAuthCompleteListener().onAuthenError(e, errorMsg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				getOAuthCompleteListener().onAuthenError(-1000,
						"Có lỗi xảy ra. Xin vui lòng thử lại.");
			}
			// Cleared after both success and failure, so later callbacks go to a default listener
			// rather than the finished caller.
			Authenticator.this.wListener = null;
		}
	}


	/**
	 * Registered by sendOAuthRequest before the companion app starts and removed by
	 * receiveOAuthData or on launch failure; it records only the loginSuccessful extra, which
	 * defaults to false.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if ("com.ralravel.zalo.action.ZALO_LOGIN_SUCCESSFUL_FOR_AUTHORIZATION_APP"
					.equals(intent.getAction())) {
				bIsZaloLoginSuccessful = intent.getBooleanExtra("loginSuccessful", false);
			}
		}
	};


}
