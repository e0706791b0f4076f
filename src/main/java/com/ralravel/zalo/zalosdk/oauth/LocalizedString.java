/*
 * Picks the no-network message by the default locale's language: Vietnamese text when the language
 * is "vi", English otherwise.
 */
package com.ralravel.zalo.zalosdk.oauth;

import java.util.Locale;

class LocalizedString {
	String getNoNetworkMessage() {
		if ("vi".equals(Locale.getDefault().getLanguage())) {
			return "Mạng không ổn định, vui lòng thử lại sau";
		}
		return "The network is unstable, please try again later";
	}
}
