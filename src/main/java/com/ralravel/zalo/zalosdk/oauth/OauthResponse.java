/*
 * Plain holder for one sign-in result, passed to OAuthCompleteListener.onGetOAuthComplete. The
 * three-argument constructor fills user id, code and channel. The other fields stay 0, null or
 * false until their setters are called.
 */
package com.ralravel.zalo.zalosdk.oauth;

public class OauthResponse {
	private long uId;
	private String oauthCode;
	private LoginChannel channel;
	/**
	 * For Google sign-in OtherAppsTest finds the Google token here.
	 */
	private String socialId;
	/**
	 * OtherAppsTest sees true after registerZalo's web flow and false after a plain web login.
	 */
	private boolean isRegister;
	private String facebookAccessToken;
	/**
	 * Absolute time in milliseconds; OtherAppsTest expects it to lie after the current time.
	 */
	private long facebookExpireTime;

	public OauthResponse() {
	}

	public OauthResponse(long uId, String oauthCode, LoginChannel channel) {
		this.uId = uId;
		this.oauthCode = oauthCode;
		this.channel = channel;
	}

	public long getuId() {
		return uId;
	}

	public void setuId(long uId) {
		this.uId = uId;
	}

	public String getOauthCode() {
		return oauthCode;
	}

	public void setOauthCode(String oauthCode) {
		this.oauthCode = oauthCode;
	}

	public LoginChannel getChannel() {
		return channel;
	}

	public void setChannel(LoginChannel channel) {
		this.channel = channel;
	}

	public String getSocialId() {
		return socialId;
	}

	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}

	public boolean isRegister() {
		return isRegister;
	}

	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}

	public String getFacebookAccessToken() {
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken) {
		this.facebookAccessToken = facebookAccessToken;
	}

	public long getFacebookExpireTime() {
		return facebookExpireTime;
	}

	public void setFacebookExpireTime(long facebookExpireTime) {
		this.facebookExpireTime = facebookExpireTime;
	}
}
