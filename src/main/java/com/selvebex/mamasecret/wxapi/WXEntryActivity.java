/*
 * The activity the WeChat SDK delivers results to. It builds an IWXAPI with the app id from
 * resources and hands each incoming intent to it with itself as handler. It finishes once a
 * request or response is handled, or when the SDK does not recognise the intent.
 */
package com.selvebex.mamasecret.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selvebex.mamasecret.util.ToastUtils;
import com.bridelin.aniueer.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Receives WeChat's answers to what the app sent it, tells the user the outcome and closes. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	public static String getWxAppId(Context context) {
		return context.getString(R.string.wx_app_id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getWxAppId(this), false);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls return this newer intent.
		setIntent(intent);
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any code other than ERR_OK, cancellation included, shows the failure text.
		if (resp.errCode == BaseResp.ERR_OK) {
			ToastUtils.showMyToastCenter(this, getString(R.string.wx_share_success));
		} else {
			ToastUtils.showMyToastCenter(this, getString(R.string.wx_share_fail));
		}
		finish();
	}
}
