/*
 * Runs the phone-and-password login page. A click on the login or register button checks the
 * input, then starts one of two background tasks. The login task posts a password grant for a
 * token and passes it to CommonUtil.getUserInfo. The register task asks the server to send a code,
 * then opens the captcha screen with that code. The skip button, a successful login here, and
 * result 55912 from any screen this page starts all end in onLoginDone, which tells the
 * OnSkipClickListener.
 */
package com.selvebex.mamasecret.loginsetup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.bridelin.aniueer.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页：手机号密码登录、注册、忘记密码、跳过
 */
public class WechartLoginFragment extends Fragment implements View.OnClickListener {

	/**
	 * Called once the page is finished, whether the user skipped, logged in here, or logged in on
	 * a screen this page started.
	 */
	public interface OnSkipClickListener {
		void onOnSkipClick();
	}

	/** Request code for the register, forgot-password and Weibo screens; they answer 55912 after a login. */
	private static final int REQUEST_LOGIN = 55910;

	private OnSkipClickListener mOnSkipClickListener;
	/**
	 * Keeps the value so that a setSkipButtonVisibility call made before onCreateView is still
	 * applied when the view is built.
	 */
	private int skipVisibility = View.VISIBLE;
	private TextView login_skip_tv;
	private EditText login_phone_et, login_pwd_et;
	/**
	 * Read from the fields at click time. Both tasks then read them again, in the background and
	 * in onPostExecute, so a later click replaces what a running task uses.
	 */
	private String phonenum, password;
	private LoginAsyncTask mLoginTask;
	private RegisterAsyncTask mRegisterTask;

	public void setOnSkipClickListener(OnSkipClickListener listener) {
		mOnSkipClickListener = listener;
	}

	/**
	 * May be called before the page's view exists; the view takes it when it is made.
	 */
	public void setSkipButtonVisibility(int visibility) {
		skipVisibility = visibility;
		if (login_skip_tv != null) {
			login_skip_tv.setVisibility(visibility);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_wechart_fragment, container, false);
		login_phone_et = (EditText) view.findViewById(R.id.login_phone_et);
		login_pwd_et = (EditText) view.findViewById(R.id.login_pwd_et);
		login_skip_tv = (TextView) view.findViewById(R.id.login_skip_tv);
		// Applies whatever visibility was set before the view existed.
		login_skip_tv.setVisibility(skipVisibility);
		login_skip_tv.setOnClickListener(this);
		view.findViewById(R.id.login_btn).setOnClickListener(this);
		view.findViewById(R.id.login_register_tv).setOnClickListener(this);
		view.findViewById(R.id.login_forget_tv).setOnClickListener(this);
		view.findViewById(R.id.login_wb_tv).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_skip_tv:
			onLoginDone();
			break;
		case R.id.login_forget_tv:
			startActivityForResult(new Intent(getActivity(), LoginAdForgetPwdActivity.class), REQUEST_LOGIN);
			break;
		case R.id.login_wb_tv:
			startActivityForResult(new Intent(getActivity(), LoginWbMainActivity.class), REQUEST_LOGIN);
			break;
		// Both buttons share the same checks, in order: a network connection, a non-empty phone,
		// and a password of 6 to 15 characters inclusive. A 5-character password is rejected; a
		// 15-character one is accepted.
		case R.id.login_btn:
		case R.id.login_register_tv:
			phonenum = login_phone_et.getText().toString();
			password = login_pwd_et.getText().toString();
			if (!NetWorkHelper.isNetworkConnected(getActivity())) {
				ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
				return;
			}
			if (phonenum.length() == 0) {
				ToastUtils.showMyToastCenter(getActivity(), getString(R.string.lgoin_error_input_ph_er1));
				return;
			}
			if (password.length() < 6 || password.length() > 15) {
				ToastUtils.showMyToastCenter(getActivity(), getString(R.string.lgoin_error_input_pwd_er));
				return;
			}
			if (v.getId() == R.id.login_btn) {
				// Cancels a task that is still running so only the newest one reports back;
				// AsyncTask does not call onPostExecute on a cancelled task.
				if (mLoginTask != null && mLoginTask.getStatus() == AsyncTask.Status.RUNNING) {
					mLoginTask.cancel(true);
				}
				mLoginTask = new LoginAsyncTask();
				mLoginTask.execute();
			} else {
				if (mRegisterTask != null && mRegisterTask.getStatus() == AsyncTask.Status.RUNNING) {
					mRegisterTask.cancel(true);
				}
				mRegisterTask = new RegisterAsyncTask();
				mRegisterTask.execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any screen started from here can end the page by
		// answering 55912.
		if (resultCode == 55912) {
			onLoginDone();
		}
	}

	private void onLoginDone() {
		if (mOnSkipClickListener != null) {
			mOnSkipClickListener.onOnSkipClick();
		}
	}

	/**
	 * 手机号密码登录：password grant 取得 token，再取账号信息
	 */
	class LoginAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The phone goes as "+86" and the number, the form it was registered under.
			List<NameValuePair> loginvalue = new ArrayList<NameValuePair>();
			// The grant type and client credentials are the static values on
			// LoginAdCaptchaActivity.
			loginvalue.add(new BasicNameValuePair("grant_type", LoginAdCaptchaActivity.grant_type));
			loginvalue.add(new BasicNameValuePair("client_secret", LoginAdCaptchaActivity.client_secret));
			loginvalue.add(new BasicNameValuePair("client_id", LoginAdCaptchaActivity.client_id));
			loginvalue.add(new BasicNameValuePair("password", password));
			loginvalue.add(new BasicNameValuePair("username", "+86" + phonenum));
			Context context = getActivity().getApplicationContext();
			String result = AdHttpUtils.httpPost("https://api.service.example/oauth2/token", loginvalue, context);
			// An empty reply or one with an error_code fails before any parsing. Otherwise the
			// token goes to getUserInfo, which also makes the fetched account the current one.
			if (CommonUtil.handleYmtcResult(result, context).isError()) {
				return false;
			}
			try {
				return CommonUtil.getUserInfo(context, new JSONObject(result).getString("access_token"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Null once the fragment is detached; the result is then dropped rather than touching
			// the UI.
			if (getActivity() == null) {
				return;
			}
			if (result) {
				// Stores the number as typed, without the "+86" prefix.
				UiConfig.setWechartLoginUserName(phonenum);
				onLoginDone();
			} else {
				ToastUtils.showMyToastCenter(getActivity(), getString(R.string.login_error_login));
			}
		}
	}

	/**
	 * 注册：向手机号发送注册验证码，然后到验证码页面
	 */
	class RegisterAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("phone", "+86" + phonenum));
			params2.add(new BasicNameValuePair("type", "register"));
			Context context = getActivity().getApplicationContext();
			String result = AdHttpUtils.httpPost("https://api.service.example/account/phone_send_code", params2, context);
			if (CommonUtil.handleYmtcResult(result, context).isError()) {
				return null;
			}
			try {
				return new JSONObject(result).getString("codeId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String codeId) {
			if (getActivity() == null) {
				return;
			}
			// Null covers both a server error and a reply with no codeId.
			if (codeId == null) {
				ToastUtils.showMyToastCenter(getActivity(), getString(R.string.login_error_send_code));
				return;
			}
			Intent intent = new Intent(getActivity(), LoginAdCaptchaActivity.class);
			intent.setAction(LoginAdCaptchaActivity.ACTION_CAPTCHA_NEW_REGIEST);
			intent.putExtra(LoginAdCaptchaActivity.EXTRAS_PHONE, "+86" + phonenum);
			intent.putExtra(LoginAdCaptchaActivity.EXTRAS_COODID, codeId);
			intent.putExtra(LoginAdCaptchaActivity.EXTRAS_PASSWORD, password);
			// Started for a result so that a completed registration on the captcha screen reaches
			// onActivityResult.
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}
}
