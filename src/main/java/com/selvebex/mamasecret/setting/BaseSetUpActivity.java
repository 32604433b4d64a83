/*
 * Base for setup screens that close together when ACTION_FINISHE is broadcast.
 */
package com.selvebex.mamasecret.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 设置界面的基类：收到 ACTION_FINISHE 广播时关闭自己，一个设置流程结束时其他设置界面一起关闭
 */
public class BaseSetUpActivity extends Activity {

	public static final String ACTION_FINISHE = "com.selvebex.mamasecret.setting.ACTION_FINISHE";

	private BroadcastReceiver mFinishReceiver;

	/**
	 * A subclass must call this, as in onCreate; without it the screen never closes on the
	 * broadcast, and onDestroy has nothing to unregister.
	 */
	protected void initBroadcast() {
		mFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(mFinishReceiver, new IntentFilter(ACTION_FINISHE));
	}

	@Override
	protected void onDestroy() {
		if (mFinishReceiver != null) {
			unregisterReceiver(mFinishReceiver);
			// Cleared so that unregister is never called twice for the same receiver.
			mFinishReceiver = null;
		}
		super.onDestroy();
	}
}
