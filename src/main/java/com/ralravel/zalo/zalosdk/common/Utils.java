/*
 * Two small UI and network helpers: one reports whether an active network is connected, the other
 * shows a message in an alert with a single OK button.
 */
package com.ralravel.zalo.zalosdk.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so a null result counts as
		// offline, as does a network that exists but is not yet connected.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void showAlertDialog(Context ctx, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton("OK", onOk).show();
	}
}
