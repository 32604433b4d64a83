package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's app registration (app key, redirect URL, scope), which no registry
 * serves. The sign-in stand-in needs none of it.
 */
public class AuthInfo {

	/**
	 * Ignores every argument, unlike the Weibo SDK, which keeps them.
	 */
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
