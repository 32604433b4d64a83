/*
 * Verifies the four-digit SMS code for either account activation or password recovery, chosen by
 * the launching intent's action. The phone, codeId and, for activation, the password come from the
 * intent extras, and a 90-second countdown keeps the resend button disabled. Resend posts
 * phone_send_code and replaces the shared codeid. Confirm posts the code to register or to
 * phone_verify_code. A successful activation also fetches an OAuth token into UserConfig and
 * returns 55912, while a successful recovery opens LoginAdSetNewPwdActivity, whose result code is
 * then passed back to this screen's caller.
 */
package com.selvebex.mamasecret.loginsetup;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.TitleView;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class LoginAdCaptchaActivity extends Activity {

	/**
	 * The background tasks compare the intent action only against ACTION_CAPTCHA_NEW_REGIEST, so
	 * any other action is sent as recovery. On success, though, onPostExecute moves on only for
	 * one of these two exact actions.
	 */
	public static final String
	/** 激活账号 */
	ACTION_CAPTCHA_NEW_REGIEST = "com.selvebex.mamasecret.loginsetup.ACTION_NEW_REGIEST",
	/** 忘记密码 */
	ACTION_CAPTCHA_FIND_PWD = "com.selvebex.mamasecret.loginsetup.ACTION_FIND_PWD";
	
	/**
	 * initIntent reads these extras; LoginAdForgetPwdActivity puts the same literal keys "phone"
	 * and "codeId".
	 */
	public static final String 
	EXTRAS_COODID = "codeId",
	EXTRAS_PHONE = "phone",
	EXTRAS_PASSWORD = "password";
	
	/**
	 * Sent as the "type" parameter when a code is resent, chosen from the action.
	 */
	private static final String
	type_register = "register",
	type_findpwd = "findPassword";
	/**
	 * initIntent turns a missing action into "", so later action.equals calls need no null check.
	 */
	private String action = "";
	private TimeCount time;
	private TextView login_ad_resend_tv,login_ad_confirm_tv;
	private EditText login_ad_number_et;

	/**
	 * code holds the last value from findCode, and doInBackground reads it; codeid can be replaced
	 * by a resend before the next confirm.
	 */
	private String phone,codeid,code = "",password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ad_captcha);
		initIntent();
		initViews();
	}

	/**
	 * 获取填入的验证码 
	 * @return
	 */
	protected String findCode() {
		String string = login_ad_number_et.getText().toString();
		// Empty input or more than four characters shows a toast and yields "". Shorter input
		// passes through unchanged: "12" is returned, and the caller's length check then rejects
		// it with a second toast.
		if (TextUtils.isEmpty(string) || string.length()>4) {
			ToastUtils.showMyToastCenter(this, "请完整输入四位验证码");
			string = "";
		}
		return string;
	}

	private void initIntent() {
		Intent intent = getIntent();
		action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			action = "";
		}
		// Extras must be present; phone and codeId are expected for both actions, password only
		// for activation.
		Bundle b = getIntent().getExtras();
		phone = (String) b.get(EXTRAS_PHONE);
		codeid = (String) b.get(EXTRAS_COODID);
		if (action.equals(ACTION_CAPTCHA_NEW_REGIEST)) {
			password = (String) b.get(EXTRAS_PASSWORD);
		}
	}

	private TitleView mTitleView;

	@Override
	public void onBackPressed() {
		// The caller receives result code 55913 when this screen is left by back or by the title's
		// back button.
		setResult(55913);
		super.onBackPressed();
		finish();
	}

	private void initViews() {
		//标题栏
		mTitleView = (TitleView) findViewById(R.id.title_view);
		mTitleView.updateLeftButton(R.drawable.ymkk_title_back, mOnTitleBackButtonClick);
		mTitleView.setTitle("验证码");
		//计时器
		time = new TimeCount(90000, 1000);
		time.start();
		login_ad_number_et = (EditText) findViewById(R.id.login_ad_number_et);
		login_ad_resend_tv = (TextView) findViewById(R.id.login_ad_resend_tv);
		login_ad_confirm_tv = (TextView) findViewById(R.id.login_ad_confirm_tv);
		login_ad_resend_tv.setOnClickListener(listener);
		login_ad_confirm_tv.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_ad_resend_tv:
				//重新发送
				time.start();
				// A still-running resend task is cancelled so its toast does not appear, then a
				// fresh task is started.
				if (mResendTask != null && mResendTask.getStatus() == AsyncTask.Status.RUNNING) {
					mResendTask.cancel(true);
					mResendTask = null;
				}
				mResendTask = new ResendAsyncTask();
				mResendTask.execute();
				break;

			case R.id.login_ad_confirm_tv://如果是忘记密码那么重新设置密码，如果是激活则直接返回
				//输入验证码
				code = findCode();
				// Only exactly four characters are posted; findCode returns "" for the other cases
				// it rejects.
				if (code.length() == 4) {
					if (myReAsyncTask != null && myReAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						myReAsyncTask.cancel(true);
						myReAsyncTask = null;
					}
					myReAsyncTask = new MyReAsyncTask();
					myReAsyncTask.execute();
				} else {
					ToastUtils.showMyToastCenter(getApplicationContext(), "请输入完整验证码");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 倒计时计时器用来控制发送验证码后的重发验证码时间
	 *
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Resend becomes clickable only once the full 90 seconds have elapsed.
			login_ad_resend_tv.setClickable(true);
			//登陆验证码重新发送
			login_ad_resend_tv.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			login_ad_resend_tv.setClickable(false);
			// Whole seconds left, rounded down: 45300 ms left shows "45秒".
			login_ad_resend_tv.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	private MyReAsyncTask myReAsyncTask;

	/**
	 * 激活和找回密码共用的api
	 *
	 */
	class MyReAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			BasicNameValuePair basicNameValuePair5;
			// The password goes only to the register endpoint; recovery sends phone, codeId and
			// code.
			if (action.equals(ACTION_CAPTCHA_NEW_REGIEST)) {
				basicNameValuePair5 = new BasicNameValuePair("password", password);
				params2.add(basicNameValuePair5);
			}
			BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("phone", phone);
			BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("codeId", codeid);
			BasicNameValuePair basicNameValuePair6 = new BasicNameValuePair("code", code);

			params2.add(basicNameValuePair3);
			params2.add(basicNameValuePair4);
			params2.add(basicNameValuePair6);
			if (action.equals(ACTION_CAPTCHA_NEW_REGIEST)) {
				String url = "https://api.service.example/account/register";
				result = AdHttpUtils.httpPost(url, params2, getApplicationContext());
			} else {
				String url2 = "https://api.service.example/account/phone_verify_code";
				result = AdHttpUtils.httpPost(url2, params2, getApplicationContext());
			}

			try {
				JSONObject jsonObject = new JSONObject(result);
				Integer uid = 0;
				// Codes 20006 and 20007 reduce result to the code string. Any other error_code
				// leaves the raw response body in result, which onPostExecute then searches, for
				// example for 20008.
				if (jsonObject.has("error_code")) {
					Integer error_code = (Integer) jsonObject.get("error_code");
					if (error_code == 20006) {//验证码错误
						result = error_code.toString();
					}
					if (error_code == 20007) {//验证码过期 
						result = error_code.toString();
					}
				} else {
					if (action.equals(ACTION_CAPTCHA_NEW_REGIEST)) {
						// A missing or non-integer uid throws into the catch below, leaving the
						// raw register response as the result.
						uid = (Integer) jsonObject.get("uid");

						//注册成功之后直接在后台登录
						List<NameValuePair> loginvalue = new ArrayList<NameValuePair>();
						BasicNameValuePair usernameValue = new BasicNameValuePair("username", phone);
						BasicNameValuePair passwordValue = new BasicNameValuePair("password", password);
						BasicNameValuePair client_idValue = new BasicNameValuePair("client_id", client_id);
						BasicNameValuePair client_secretValue = new BasicNameValuePair("client_secret", client_secret);
						BasicNameValuePair grant_typeValue = new BasicNameValuePair("grant_type", grant_type);
						loginvalue.add(grant_typeValue);
						loginvalue.add(client_secretValue);
						loginvalue.add(client_idValue);
						loginvalue.add(passwordValue);
						loginvalue.add(usernameValue);
						String tokenurl = "https://api.service.example/oauth2/token";
						String resultloginstring = AdHttpUtils.httpPost(tokenurl, loginvalue, getApplicationContext());
						// The account exists from here on: if this login fails, the user logs in on
						// the login page.
						result = "registered";
						JSONObject tojsonObject = new JSONObject(resultloginstring);
						String access_token = (String) tojsonObject.get("access_token");
						UserConfig.getUserData().setAddingToken(access_token);
						UserConfig.getUserData().setAddingId(uid);
						UserConfig.getUserData().setNickName(phone);
						UserConfig.init(getApplicationContext());

					}					
					// Reached only when every step above completed. If parsing the token response
					// throws, the catch leaves result as "registered": registration succeeded, the
					// token is missing, the login-error toast shows and 55913 is returned.
					result = "success";
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result is shown as a network error.
			if (result == null) {// 网络错误
				ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.network_error));
			} else if (result.contains("20006")) {//验证码错误
				ToastUtils.showMyToastCenter(getApplicationContext(), "验证码输入错误，请重新输入");
			} else if (result.contains("20007")) {//验证码失效
				ToastUtils.showMyToastCenter(getApplicationContext(), "验证码已过期，请重新获取");
			} else if (result.contains("20008")) {//手机号未注册
				ToastUtils.showMyToastCenter(getApplicationContext(), "手机号未注册");
			} else if (result.equals("registered")) {//注册成功，登录失败
				ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.login_error_login));
				setResult(55913);
				finish();
			} else if (result.contains("success")) {
				// Recovery passes the verified phone, code and codeId on to the new-password
				// screen.
				if (action.equals(ACTION_CAPTCHA_FIND_PWD)) {
					Intent intent = new Intent(LoginAdCaptchaActivity.this, LoginAdSetNewPwdActivity.class);
					intent.putExtra("phone", phone);
					intent.putExtra("code", code);
					intent.putExtra("codeId", codeid);
					// This screen closes when the new-password screen returns, in onActivityResult.
					LoginAdCaptchaActivity.this.startActivityForResult(intent, 55911);
				} else if (action.equals(ACTION_CAPTCHA_NEW_REGIEST)) {
					// Activation returns 55912 to the caller and closes.
					setResult(55912);
					finish();
				}
			}
		}

	}

	//重新获取验证码
	private ResendAsyncTask mResendTask;

	/**
	 * 点击重新发送，重新发送验证码到用户的手机上。
	 *
	 */
	class ResendAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			BasicNameValuePair phoneValue = new BasicNameValuePair("phone", phone);
			BasicNameValuePair typeValue = null;
			if (action.equals(ACTION_CAPTCHA_NEW_REGIEST)) {
				typeValue = new BasicNameValuePair("type", type_register);
			} else {
				typeValue = new BasicNameValuePair("type", type_findpwd);
			}
			params2.add(phoneValue);
			params2.add(typeValue);
			String phonecodestring = "https://api.service.example/account/phone_send_code";
			String phonecoderesult = AdHttpUtils.httpPost(phonecodestring, params2, getApplicationContext());
			String resultString = "";
			try {
				JSONObject phonecoderesultObject = new JSONObject(phonecoderesult);

				// Overwrites the codeid that the next confirm sends, so only the newest code's id
				// is used.
				if (phonecoderesultObject.has("codeId")) {
					codeid = (String) phonecoderesultObject.get("codeId");
					resultString = "success";
				}
				// Checked after codeId, so a response carrying both keys counts as a failure.
				if (phonecoderesultObject.has("error_code")) {
					resultString = "fail";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays "" when parsing fails or neither key is present; onPostExecute then shows no
			// toast.
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.contains("fail")) {
				ToastUtils.showMyToastCenter(getApplicationContext(), "重新发送验证码失败");
			} else if (result.contains("success")) {
				ToastUtils.showMyToastCenter(getApplicationContext(), "验证码已重新发至您的手机");
			}
		}
	}

	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever result code the new-password screen returns is forwarded unchanged, whatever
		// the request code, and this screen closes.
		setResult(resultCode);
		finish();
	}

	/**
	 * Client credentials and grant type for the token request that follows a successful
	 * activation.
	 */
	static final String client_id = "YOUR_CLIENT_ID";
	static final String client_secret = "YOUR_CLIENT_SECRET";
	static final String grant_type = "password";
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

	@Override
	protected void onDestroy() {
		// The countdown would otherwise keep running on the closed screen.
		time.cancel();
		super.onDestroy();
	}
}
