/*
 * Checked exception with a message, passed to DialogListener.onError when Facebook authorization
 * cannot be launched.
 */
package com.ralravel.zalo.zalosdk.facebook;

public class DialogError extends Exception {
	public DialogError(String message) {
		super(message);
	}
}
