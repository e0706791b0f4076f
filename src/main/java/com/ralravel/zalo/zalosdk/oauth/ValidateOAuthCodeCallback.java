/*
 * Receives the result of checking an OAuth code: whether it is valid, an error code, and the user
 * id and code.
 */
package com.ralravel.zalo.zalosdk.oauth;

public interface ValidateOAuthCodeCallback {
	void onValidateComplete(boolean validated, int errorCode, long uid, String code);
}
