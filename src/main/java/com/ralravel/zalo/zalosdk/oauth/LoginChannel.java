/*
 * Names the sign-in route; the tests read these names back in results such as complete GUEST or
 * complete FACEBOOK.
 */
package com.ralravel.zalo.zalosdk.oauth;

public enum LoginChannel {
	ZALO, FACEBOOK, GOOGLE, ZINGME, GUEST
}
