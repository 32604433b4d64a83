package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the old WeChat SDK (not served by any registry) and for the WeChat app itself.
 * Every request sent is kept, in order, so what was shared can be read back with
 * getSentRequests(); WeChat then answers "done" to the app's wxapi.WXEntryActivity, as WeChat does.
 */
public class WXAPIFactory {

	private static final List<BaseReq> sSentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	/**
	 * Ignores appId and checkSignature, which the WeChat SDK uses; the app id comes only from
	 * registerApp.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context.getApplicationContext());
	}

	public static List<BaseReq> getSentRequests() {
		return sSentRequests;
	}

	private static class StandInApi implements IWXAPI {

		private static final String EXTRA_ERR_CODE = "stand_in_wx_err_code";
		private static final String EXTRA_TRANSACTION = "stand_in_wx_transaction";

		private Context mContext;
		private String mAppId;

		StandInApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (mAppId == null) {
				return false;
			}
			sSentRequests.add(req);
			// Unlike the SDK, which opens WeChat and lets the user share or cancel, this always
			// answers ERR_OK without asking anyone.
			final Intent answer = new Intent().putExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK)
					.putExtra(EXTRA_TRANSACTION, req.transaction).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				ActivityInfo[] activities = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
						PackageManager.GET_ACTIVITIES).activities;
				for (ActivityInfo activity : activities) {
					if (activity.name.endsWith(".wxapi.WXEntryActivity")) {
						answer.setClassName(mContext, activity.name);
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								mContext.startActivity(answer);
							}
						});
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
