package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's access token: what a sign-in's answer carries (token, uid,
 * refresh token, phone number, lifetime in seconds).
 */
public class Oauth2AccessToken {

	private String mToken = "";
	private String mUid = "";
	private String mRefreshToken = "";
	private String mPhoneNum = "";
	private long mExpiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		// A null bundle gives an empty token here; the Weibo SDK returns null instead.
		if (values != null) {
			token.mToken = values.getString("access_token", "");
			token.mUid = values.getString("uid", "");
			token.mRefreshToken = values.getString("refresh_token", "");
			token.mPhoneNum = values.getString("phone_num", "");
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			}
		}
		return token;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
	}

	public String getToken() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public String getPhoneNum() {
		return mPhoneNum;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
