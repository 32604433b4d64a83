/*
 * Lets the user share a web link to WeChat, either to a chat or to the timeline, from a small
 * share screen. onCreate creates and registers the WeChat API client, wires the four clickable
 * views, then reads the "url" and "title" extras into fields. Tapping a share row disables that
 * row, fills the shared title, description and link fields, and starts a background task. The task
 * reads those fields, attaches a thumbnail, sends the request, then logs an analytics event and
 * closes the activity. Tapping cancel or the backdrop view closes the activity without sending.
 */
package com.selvebex.mamasecret.ymtc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.selvebex.mamasecret.util.Util;
import com.selvebex.mamasecret.wxapi.WXEntryActivity;
import com.bridelin.aniueer.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class YmtcShareActivity extends Activity implements View.OnClickListener, IWXAPIEventHandler{
	private String url;
	private String description;
	private IWXAPI api;
	/**
	 * Each share scene has its own task field, so a timeline share only ever cancels an earlier
	 * timeline task, and a chat share only an earlier chat task.
	 */
	private MyAsyncShareTask myAsyncShareTask;
	private MyAsyncTask myAsyncTask;
	/**
	 * These three fields are written on the UI thread just before a task is started and read
	 * inside doInBackground, so they must be set before execute is called.
	 */
	private String mwebPageUrl;// url
	private String mTitle;// 标题
	private String mDescription;// 描述
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(YmtcShareActivity.this, WXEntryActivity.getWxAppId(YmtcShareActivity.this),false);
		// 将该app注册到微信
		api.registerApp(WXEntryActivity.getWxAppId(YmtcShareActivity.this));
		initViews();
		// Runs after the views are wired; the url and description fields it fills are only used
		// later, when a share row is clicked.
		getMyIntent();
	}
	private void getMyIntent() {
		Intent intent = getIntent();
		if (null != intent.getStringExtra("url")) {
			url = intent.getStringExtra("url");
			try {
				URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// description is only read when a "url" extra exists, so without one both fields stay
			// null.
			description = intent.getStringExtra("title");
		}
	}

	private void initViews() {
		findViewById(R.id.share_view).setOnClickListener(this);
		findViewById(R.id.share_cancel_tv).setOnClickListener(this);
		findViewById(R.id.share_friend_rl).setOnClickListener(this);
		findViewById(R.id.share_timeline_rl).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancel_tv:
		case R.id.share_view:
			YmtcShareActivity.this.finish();
			break;
		case R.id.share_friend_rl:
			v.setEnabled(false);// 确保不被重复点击
			ShareFriend();
			break;
		case R.id.share_timeline_rl:
			v.setEnabled(false);// 确保不被重复点击
				ShareAll();
			break;
		default:
			break;		
		}		
	}
	private void ShareAll() {
		try {
			// The decoded string is the link actually shared, so an escaped extra such as "a%20b"
			// is sent as "a b".
			String urldecode = URLDecoder.decode(url, "utf-8");
			// For the timeline the passed title becomes the message title and the description is
			// empty, while a chat share uses a fixed title and puts the passed title in the
			// description.
			mTitle = description;
			mDescription = "";
			mwebPageUrl = urldecode;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mwebPageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Cancelling with true asks a still-running earlier task to stop before a new one replaces
        // it in the field.
        if ((myAsyncTask != null) && myAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			myAsyncTask.cancel(true);
		}
		myAsyncTask = new MyAsyncTask();
        myAsyncTask.execute(msg);
	}
	private void ShareFriend() {
		try {
			String urldecode = URLDecoder.decode(url, "utf-8");
			mTitle = "孕妈秘密";
			mDescription = description;
			mwebPageUrl = urldecode;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = mwebPageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if ((myAsyncShareTask != null) && myAsyncShareTask.getStatus() == AsyncTask.Status.RUNNING) {
			myAsyncShareTask.cancel(true);
		}
		myAsyncShareTask = new MyAsyncShareTask();
        myAsyncShareTask.execute(msg);
	}
	class MyAsyncShareTask extends AsyncTask<WXMediaMessage, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (isCancelled()) {
			}
		}

		@Override
		protected Void doInBackground(WXMediaMessage... params) {
			params[0].title = mTitle;
			params[0].description = mDescription;
			// The thumbnail is always the same bundled cover image, decoded off the UI thread
			// because decoding can be slow.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_cover_default);
			params[0].thumbData = Util.bmpToByteArray(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = params[0];
			req.scene = SendMessageToWX.Req.WXSceneSession;// 分享到朋友
			api.sendReq(req);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MobclickAgent.onEvent(YmtcShareActivity.this,"lightforum_entry_share");
			// The activity closes as soon as the request has been handed to the WeChat API, so any
			// reply is not awaited here.
			YmtcShareActivity.this.finish();
		}

	}
	

	class MyAsyncTask extends AsyncTask<WXMediaMessage, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (isCancelled()) {
			}
		}

		@Override
		protected Void doInBackground(WXMediaMessage... params) {
			params[0].title = mTitle;
			params[0].description = mDescription;
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_cover_default);
			params[0].thumbData = Util.bmpToByteArray(bmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = params[0];
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 分享到朋友圈
			api.sendReq(req);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			MobclickAgent.onEvent(YmtcShareActivity.this,"lightforum_entry_share");
			YmtcShareActivity.this.finish();
		}

	}

	private String buildTransaction(final String type) {
        // Appending the current time keeps transaction labels distinct, for example type "webpage"
        // at time 123 gives "webpage123", and a null type gives just "123".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

	@Override
	public void onResume() {
		super.onResume();
		// The analytics sessions opened here are closed in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);

	}
	@Override
	public void onReq(BaseReq req) {
		System.err.println("onReq" + req);
	}
	@Override
	public void onResp(BaseResp resp) {
		System.err.println("onResp" + resp);
	}
}
