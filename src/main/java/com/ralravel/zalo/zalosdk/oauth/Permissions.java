/*
 * Permissions that requestPermissions can ask for; the enum name, such as FRIEND_LIST, is what
 * OtherAppsTest sees in the permission extra.
 */
package com.ralravel.zalo.zalosdk.oauth;

public enum Permissions {
	FRIEND_LIST, SEND_MESSAGE
}
