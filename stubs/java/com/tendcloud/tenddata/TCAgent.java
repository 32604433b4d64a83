package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for TalkingData's analytics agent, which no registry serves: it records nothing and
 * sends nothing, so the screens' analytics calls run.
 */
public class TCAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
