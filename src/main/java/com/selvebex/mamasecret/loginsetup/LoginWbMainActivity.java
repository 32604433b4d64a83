/*
 * Runs a Weibo OAuth sign-in as soon as the activity is created, then trades the Weibo token for
 * the app's own account on its server. The SSO handler reports to AuthListener, which starts a
 * background task that posts partner, client and token, reads the server's access token and loads
 * user info through CommonUtil. When the sync service is bound, that task also starts two cloud
 * syncs. onPostExecute sets a success or error result code and finishes, while onCloudSyncFinished
 * waits for two sync callbacks before refreshing user data and finishing.
 */
package com.selvebex.mamasecret.loginsetup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.selvebex.mamasecret.cloud.CloudSyncActivity;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.util.ToastUtils;
import com.bridelin.aniueer.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 此界面为新浪微博登陆主界面
 * 
 *
 */
public class LoginWbMainActivity extends CloudSyncActivity{
	
	/**
	 * Sent as the "client" form field with every partner login request.
	 */
	public static final String client = "addingMommySecret";
	/** 微博 Web 授权类，提供登陆等功能  */
    SsoHandler mSsoHandler;
    /**
     * Replaced on each authorization callback; only its token string is carried on to the
     * background task, through wbAccess_token.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Kept so a still-running login task can be cancelled before a new one starts.
     */
    private MyWbAsyncTask myWbAsyncTask;
    private String wbAccess_token;
    /**
     * Sent as the "partner" form field.
     */
    private String wb_partner = "weibo";
    private AuthInfo mAuthInfo;
    
    /**
     * Set by the first finished cloud sync, so that the next finish notification triggers the
     * user-data update.
     */
    private boolean cloudSyncFinished = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_wb_main);
		// 创建授权认证信息
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.mamaapp.example/pa",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mAuthInfo);
        if (mSsoHandler != null) {
        	// Authorization starts right on creation, so the login layout is shown only while the
        	// Weibo flow runs.
        	mSsoHandler.authorize(new AuthListener());
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// The SSO flow returns through activity results; without forwarding them here,
			// AuthListener would not be called on that path.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session is only logged, and the activity stays open.
			if (mAccessToken.isSessionValid()) {
				mAccessToken.getPhoneNum();
				mAccessToken.getUid();
				wbAccess_token = mAccessToken.getToken();
				mAccessToken.getRefreshToken();
				mAccessToken.getExpiresTime();
				
				// Cancels a still-running task so that two login requests are not in flight at
				// once.
				if (myWbAsyncTask != null && myWbAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					myWbAsyncTask.cancel(true);
					myWbAsyncTask = null;
				}
				myWbAsyncTask = new MyWbAsyncTask();
				myWbAsyncTask.execute();
			} else {
				String code = values.getString("code");
				String errorMessage = "\u6388\u6743\u5931\u8d25";
				if (!TextUtils.isEmpty(code)) {
					errorMessage = errorMessage + "\nObtained the code: " + code;
				}
				Log.e("sss", errorMessage);
			}
		}
		
		@Override
		public void onCancel() {
			Log.e("sss", "\u53d6\u6d88\u6388\u6743");
			finish();
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("sss", "Auth exception : " + e.getMessage());
			finish();
		}
	};
	
	/**
	 * 异步任务  => 微博授权 登陆服务器
	 * 
	 *
	 */
	class MyWbAsyncTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false when the server reports error_code or the response is not valid JSON,
			// and onPostExecute treats that as a failed login.
			boolean resultB = false;
			List<NameValuePair>  listNamePairs = new ArrayList<NameValuePair>();
				BasicNameValuePair partnerPair =new BasicNameValuePair("partner",wb_partner); 
				BasicNameValuePair clientPair =new BasicNameValuePair("client", client);
				listNamePairs.add(new BasicNameValuePair("partner_token", wbAccess_token));
				listNamePairs.add(clientPair);
				listNamePairs.add(partnerPair);
				String result = AdHttpUtils.httpPost("https://api.mamaapp.example/account/partner_login",listNamePairs,getApplicationContext());
				try {
					JSONObject resultJson =  new JSONObject(result);
					if(resultJson.has("error_code")){
						resultB = false;
					}else{
						String oauth_token = (String)resultJson.get("access_token");
						// The task's result is whether user info could be loaded with the server's
						// token.
						resultB = CommonUtil.getUserInfo(getApplicationContext(), oauth_token);
						// Syncs start only when the cloud service is bound.
						if(isServiceBind()){
							// 开始同步 10007
							startCloudSync(10007);
							// 开始同步 10001
							startCloudSync(10001);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return resultB;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// Even after a successful task, the stored token must be non-empty; otherwise the
				// same toast and error code as a failed login are used.
				if(!TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())){
					setResult(55912);
					finish();
				}else{
					ToastUtils.showMyToastCenter(LoginWbMainActivity.this, "微博登陆出错");
					setResult(55913);
					finish();
				}
			}else{
				setResult(55913);
				finish();
				ToastUtils.showMyToastCenter(LoginWbMainActivity.this, "微博登陆出错");
			}
		}
	}
	
	@Override
	protected void onCloudSyncFinished(int id) {
		super.onCloudSyncFinished(id);
		// The flag is shared by both ids, so the second notification runs the update whichever id
		// it carries. For example, 10007 finishing sets the flag, and 10001 finishing then updates
		// the config.
		if(id == 10007){
			if(cloudSyncFinished){
				updateUserConfig();
				return ;
			}
			cloudSyncFinished = true;
		}
		if(id == 10001){
			if(cloudSyncFinished){
				updateUserConfig();
				return ;
			}
			cloudSyncFinished = true;
		}
	}
	
	private void updateUserConfig(){
		// The activity finishes only after the background user-data update completes.
		new UserConfig.UpdateUserDataAsyncTask(getApplicationContext()){
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				finish();
			}
		}.execute();
	}
}
