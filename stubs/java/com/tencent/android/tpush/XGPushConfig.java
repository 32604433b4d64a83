package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Tencent XG push (not served by any registry): gives this install a device token,
 * made once and kept, as the push service would after registering the device.
 */
public class XGPushConfig {

	public static String getToken(Context context) {
		SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("xg_push_stand_in",
				Context.MODE_PRIVATE);
		// Makes a token on first call; XG push only has one after registering.
		String token = prefs.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		return token;
	}
}
