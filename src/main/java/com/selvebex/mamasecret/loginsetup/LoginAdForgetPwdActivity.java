/*
 * Asks for a phone number and requests a password-recovery SMS code for it. Confirm checks
 * connectivity and non-empty input, then a background task posts the number with a "+86" prefix
 * and type findPassword to phone_send_code. On success the returned codeId is stored and
 * LoginAdCaptchaActivity opens with the recovery action, the same prefixed number and that codeId.
 * The result code it returns is passed back to this screen's caller.
 */
package com.selvebex.mamasecret.loginsetup;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.TitleView;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class LoginAdForgetPwdActivity extends Activity{
	
	private TextView login_ad_confirm_tv;
	private EditText login_ad_phone_et;
	private TitleView mTitleView;
	private static final String type="findPassword";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ad_forgetpwd);
		initViews();
	}
	
	
	@Override
	public void onBackPressed() {
		// The caller receives result code 55913 when the user backs out here.
		setResult(55913);
		super.onBackPressed();
		finish();
	}
	private void initViews() {
		mTitleView = (TitleView) findViewById(R.id.title_view);
		mTitleView.updateLeftButton(R.drawable.ymkk_title_back, mOnTitleBackButtonClick);
		mTitleView.setTitle("忘记密码");
		
		login_ad_confirm_tv = (TextView) findViewById(R.id.login_ad_confirm_tv);
		login_ad_phone_et = (EditText) findViewById(R.id.login_ad_phone_et);
		login_ad_confirm_tv.setOnClickListener(listener);
		
	}
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_ad_confirm_tv://请求后台向该手机号发送找回密码的验证码
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				// Kept in a field so onPostExecute can pass the same number on to the captcha
				// screen.
				phonenum = login_ad_phone_et.getText().toString();
				if (!NetWorkHelper.isNetworkConnected(LoginAdForgetPwdActivity.this)) {
					ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.network_error));
					return;
				}
				if (phonenum.length() == 0) {
					ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.lgoin_error_input_ph_er1));
					return;
				}
				// The country prefix is added to the raw input: input "123" is sent as "+86123".
				BasicNameValuePair phoneValue = new BasicNameValuePair("phone", "+86"+phonenum);
				BasicNameValuePair typeValue = new BasicNameValuePair("type", type);
				params2.add(phoneValue);
				params2.add(typeValue);
				// Both branches start a fresh task; a running one is cancelled first.
				if (myAsyncTask != null && myAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					myAsyncTask.cancel(true);
					myAsyncTask = new MyAsyncTask();
					myAsyncTask.execute(params2);
				}else {
					myAsyncTask = new MyAsyncTask();
					myAsyncTask.execute(params2);
				}
				break;

			default:
				break;
			}
		}
	};
	
	private String phonenum,codeid;
	
	
	class MyAsyncTask extends AsyncTask<List<NameValuePair>, Void, String>{

		@Override
		protected void onPostExecute(String result) {
			// A server error_code shows the same message as empty input.
			if (result.contains("fail")) {
				ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.lgoin_error_input_ph_er1));
			}else if (result.contains("success")) {
				//跳转到验证码页面，携带电话号码和codeId
				Intent intent = new Intent(LoginAdForgetPwdActivity.this, LoginAdCaptchaActivity.class);
				intent.setAction(LoginAdCaptchaActivity.ACTION_CAPTCHA_FIND_PWD);
				intent.putExtra("phone", "+86"+phonenum);
				intent.putExtra("codeId", codeid);
				LoginAdForgetPwdActivity.this.startActivityForResult(intent, 55911);
			}
		}

		@Override
		protected String doInBackground(List<NameValuePair>... params) {
			// Stays "" if the response is not valid JSON, and onPostExecute then shows nothing.
			String result = "";
			String string = "https://api.service.example/account/phone_send_code";
			String resultstring = AdHttpUtils.httpPost(string, params[0],getApplicationContext());
			try {
				JSONObject resultJson = new JSONObject(resultstring);
				// Any error_code means failure; otherwise the response must carry codeId.
				if (resultJson.has("error_code")) {
					result ="fail";
				}else {
					//获得codeid
					LoginAdForgetPwdActivity.this.codeid = (String) resultJson.get("codeId");
					result ="success";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPreExecute() {
			if (isCancelled()) {
				
			}
		}
	}
	
	
	private MyAsyncTask myAsyncTask;
	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the captcha screen's result code unchanged and closes this screen.
		setResult(resultCode);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the calls in onPause.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}
}
