/*
 * Lets the user set a new password after a phone verification step. initBundle reads the phone,
 * code id and code from the launching intent, and a confirm click accepts a password of 6 to 15
 * characters. A background task then posts all four values and turns the JSON reply into "fail" or
 * "success". onPostExecute shows a toast on failure and, whatever the outcome, sets result 55914
 * and finishes, while leaving by back sets 55913. Analytics agents are told of each resume and
 * pause.
 */
package com.selvebex.mamasecret.loginsetup;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class LoginAdSetNewPwdActivity extends Activity{
	private Bundle bundle;
	/**
	 * Filled from the intent extras by initBundle, except newpassword, which each confirm click
	 * sets just before the task starts; the task reads all four from its worker thread.
	 */
	private String phone,code,codeid,newpassword;
	private TitleView mTitleView;
	private EditText login_ad_pwd_et;
	private TextView login_ad_confirm_tv;
	/**
	 * Only the latest request is kept, so a second confirm click replaces the first one.
	 */
	private MyAsyncTask myAsyncTask;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ad_setnewpwd);
		initViews();
		initBundle();
	}
	
    
    @Override
    public void onBackPressed() {
    	// A back exit gives the caller this code, while a finished request gives 55914, so the
    	// caller can tell the two apart.
    	setResult(55913);
        super.onBackPressed();
    	finish();
    }

	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginAdSetNewPwdActivity.this.onBackPressed();
        }
    };

	private void initViews(){
		mTitleView = (TitleView) findViewById(R.id.title_view);
		mTitleView.updateLeftButton(R.drawable.ymkk_title_back, mOnTitleBackButtonClick);
		mTitleView.setTitle("设置新密码");
		login_ad_pwd_et = (EditText) findViewById(R.id.login_ad_pwd_et);
		login_ad_confirm_tv = (TextView) findViewById(R.id.login_ad_confirm_tv);
		login_ad_confirm_tv.setOnClickListener(listener);
	}
	
	private void initBundle(){
		// The launching intent must carry extras with phone, codeId and code; getExtras returns
		// null when there are none.
		bundle = getIntent().getExtras();
		phone = (String) bundle.get("phone");
		codeid = (String) bundle.get("codeId");
		code = bundle.getString("code");
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_ad_confirm_tv:				
                	newpassword = login_ad_pwd_et.getText().toString();
                	// Counts the characters in the field: 5 gives the toast, 6 and 15 pass, and 16
                	// gives the toast again.
                	if (login_ad_pwd_et.length() >= 6 && login_ad_pwd_et.length() <= 15){
                		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the
                		// replaced request cannot close the screen or set a result.
                		if (myAsyncTask != null && myAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
        	                // My AsyncTask is currently doing work in doInBackground()
        	        		myAsyncTask.cancel(true);
        	        		myAsyncTask = null;
        	            }
        		        myAsyncTask = new MyAsyncTask();
        		        myAsyncTask.execute();
                	}else{
        				ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.lgoin_error_input_pwd_er));
                	}
                    break;
                default:
                    break;
            }
        }
    };
    
	class MyAsyncTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> listNameValuePairs = new ArrayList<NameValuePair>();
			BasicNameValuePair basicNameValuePair1= new BasicNameValuePair("phone", phone),
			basicNameValuePair2= new BasicNameValuePair("codeId", codeid),
			basicNameValuePair3= new BasicNameValuePair("password", newpassword);
			// The pairs go in the order code, password, codeId, phone.
			listNameValuePairs.add(new BasicNameValuePair("code", code));
			listNameValuePairs.add(basicNameValuePair3);
			listNameValuePairs.add(basicNameValuePair2);
			listNameValuePairs.add(basicNameValuePair1);
			// A reply that is not valid JSON, or none, counts as failure: onPostExecute shows the
			// failure toast, returns 55914 and closes.
			String stringResult = "";
			String result = AdHttpUtils.httpPost("https://api.service.example/account/update_password", listNameValuePairs, LoginAdSetNewPwdActivity.this.getApplicationContext());
			try {
				JSONObject json=new JSONObject(result);
				// Only the presence of the key matters: {"error_code":0} still counts as fail, and
				// any JSON object without it counts as success.
				if (json.has("error_code")){
					stringResult="fail";
				}else{
					stringResult="success";
				}
			} catch (Exception e) {
				e.printStackTrace();
				stringResult="fail";
			}
			return stringResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("fail")){
				ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.lgoin_error_reset_pwd));
			}else if(result.equals("success")){

			}
			// Both outcomes end with the same result code, so the caller learns only that a
			// request finished.
			setResult(55914);
			finish();
		}
		
	}
	
    
	
    @Override
    public void onResume() {
        super.onResume();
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
