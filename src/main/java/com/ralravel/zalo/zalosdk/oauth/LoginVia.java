/*
 * Chooses how authenticate signs in: through the messenger app, through a web page, or the app
 * with the web page as fallback.
 */
package com.ralravel.zalo.zalosdk.oauth;

public enum LoginVia {
	APP, WEB, APP_OR_WEB
}
