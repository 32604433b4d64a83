package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Weibo SDK's sign-in through the Weibo app, which no registry serves and which
 * cannot run here. authorize answers as the person's Weibo account on this install would: the
 * first sign-in makes that account's uid and access token and keeps them for the install, later
 * ones answer with the same. The answer comes straight to the listener, so nothing returns
 * through authorizeCallBack.
 */
public class SsoHandler {

	/** Set by tests to act as the person pressing cancel in the Weibo app. */
	public static boolean userCancels = false;

	private static final String PREFS_NAME = "weibo_sso_stand_in";
	private static final long EXPIRES_IN_SECONDS = 30L * 24 * 60 * 60;

	private Activity mActivity;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		mActivity = activity;
	}

	public void authorize(final WeiboAuthListener listener) {
		// Answers via the main looper without opening the Weibo app or web sign-in, as the SDK
		// would.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (userCancels) {
					listener.onCancel();
					return;
				}
				SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				if (!prefs.contains("access_token")) {
					prefs.edit().putString("uid", String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000L)))
							.putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
				}
				Bundle values = new Bundle();
				values.putString("uid", prefs.getString("uid", ""));
				values.putString("access_token", prefs.getString("access_token", ""));
				values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Empty, unlike the SDK, which hands the app's sign-in result to the listener.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
