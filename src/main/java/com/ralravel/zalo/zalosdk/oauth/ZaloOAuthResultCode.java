/*
 * Known result codes with their numeric ids; findById maps an id to itself when it is listed and
 * to -1000 otherwise.
 */
package com.ralravel.zalo.zalosdk.oauth;

public enum ZaloOAuthResultCode {
	RESULTCODE_SUCCESSFUL(0),
	RESULTCODE_UNEXPECTED_ERROR(-1000),
	RESULTCODE_INVALID_OAUTH_CODE(-1019),
	RESULTCODE_FACEBOOK_LOGIN_FAILED(-1105),
	RESULTCODE_ZALO_NO_RESULT(-1111),
	RESULTCODE_USER_CANCEL(-1114),
	RESULTCODE_ZALO_LOGIN_FAILED(-1118),
	RESULTCODE_GOOGLE_LOGIN_FAILED(-1205);

	private final int id;

	ZaloOAuthResultCode(int id) {
		this.id = id;
	}

	/**
	 * Returns an int, not the constant: findById(-1114) gives -1114, while an unlisted id such as
	 * 203 gives -1000.
	 */
	static int findById(int id) {
		for (ZaloOAuthResultCode code : values()) {
			if (code.id == id) {
				return id;
			}
		}
		return RESULTCODE_UNEXPECTED_ERROR.id;
	}
}
