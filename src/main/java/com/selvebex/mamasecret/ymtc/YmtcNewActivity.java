/*
 * Checks the trimmed text and connectivity, then posts it with the user's token on an AsyncTask.
 * While it is sent, a non-cancelable progress dialog is shown and the send button is disabled. On
 * success it sets the refresh result code and closes; on failure it re-enables sending and shows a
 * toast. Two analytics agents are told of every resume and pause.
 */
package com.selvebex.mamasecret.ymtc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Writes a new post. An advert row opens this screen with its text as the "topic" extra, which
 * starts the post. A post sent answers YmtcMainFragment.YMTC_RESULT_CODE_REFRESH.
 */
public class YmtcNewActivity extends Activity implements View.OnClickListener {

	private EditText ymtc_new_et;
	private TextView tools_right_tv;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_new);
		findViewById(R.id.tools_back_ib).setOnClickListener(this);
		((TextView) findViewById(R.id.tools_title_tv)).setText(R.string.ymtc_new_title);
		tools_right_tv = (TextView) findViewById(R.id.tools_right_tv);
		tools_right_tv.setText(R.string.ymtc_new_send);
		tools_right_tv.setOnClickListener(this);
		ymtc_new_et = (EditText) findViewById(R.id.ymtc_new_et);
		String topic = getIntent().getStringExtra("topic");
		// A null or empty topic leaves the field as the layout defines it.
		if (!TextUtils.isEmpty(topic)) {
			ymtc_new_et.setText(topic);
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.ymtc_new_sending));
		// Not cancelable, so back cannot dismiss it while a post is in flight. onPostExecute is
		// the only place it closes.
		mProgressDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tools_back_ib:
			finish();
			break;
		case R.id.tools_right_tv:
			String body = ymtc_new_et.getText().toString().trim();
			// The trimmed text is what gets sent, so whitespace-only input counts as empty and
			// surrounding spaces are dropped.
			if (TextUtils.isEmpty(body)) {
				ToastUtils.showMyToastCenter(this, getString(R.string.ymtc_new_empty));
			} else if (!NetWorkHelper.isNetworkConnected(this)) {
				ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
			} else {
				// Disabling before execute stops a quick second tap from starting another post.
				tools_right_tv.setEnabled(false);
				mProgressDialog.show();
				new CreatePostAsyncTask(body).execute();
			}
			break;
		default:
			break;
		}
	}

	private class CreatePostAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private String body;

		CreatePostAsyncTask(String body) {
			this.body = body;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> listValues = new ArrayList<NameValuePair>();
			listValues.add(new BasicNameValuePair("oauth_token", UserConfig.getUserData().getAddingToken()));
			listValues.add(new BasicNameValuePair("body", body));
			String result = AdHttpUtils.httpPost("https://api.forum-app.example/lightforum/v2/create_post",
					listValues, getApplicationContext());
			// Success needs both no error from handleYmtcResult and the text "result" in the raw
			// reply. Either one failing yields false.
			return !CommonUtil.handleYmtcResult(result, getApplicationContext()).isError() && result.contains("result");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The isShowing check avoids dismissing a dialog that is already closed.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			tools_right_tv.setEnabled(true);
			// The result code lets the caller tell a sent post from a plain back press, which
			// leaves the default result.
			if (result) {
				setResult(YmtcMainFragment.YMTC_RESULT_CODE_REFRESH);
				finish();
			} else {
				ToastUtils.showMyToastCenter(YmtcNewActivity.this, getString(R.string.ymtc_new_fail));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each agent's onResume here is paired with its onPause below.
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
