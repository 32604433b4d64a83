/*
 * Shows one of eleven detail pages, chosen by the action of the launching Intent. initIntent maps
 * that action to a row of Constants.CJRL_WEEK_DEATIL. setTextValues then spreads the row's six
 * strings over three title/context pairs of TextViews. The back button finishes the screen, and
 * onResume/onPause report the session to the two analytics agents.
 */
package com.selvebex.mamasecret.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvebex.mamasecret.util.Constants;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class CjrlDetailActivity extends Activity {
	
	private TextView cjrl_detail_top_title;
	private TextView cjrl_detail_top_context;
	private TextView cjrl_detail_center_title;
	private TextView cjrl_detail_center_context;
	private TextView cjrl_detail_bottom_title;
	private TextView cjrl_detail_bottom_context;
	/**
	 * Row chosen from Constants.CJRL_WEEK_DEATIL for the launching action; it stays null until
	 * initIntent matches an action.
	 */
	private String[] resString = null;
	private MyClickListener listener;
	private TextView tools_title_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cjrl_weed_detail);
		initViews();
		// initIntent must run after initViews, because setTextValues writes into the TextViews
		// that initViews looks up.
		initIntent();
	}

	private void initViews() {
		listener = new MyClickListener();
		
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);
		findViewById(R.id.tools_right_tv).setVisibility(View.GONE);
		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.assistants_chanjianrili_tv));

		cjrl_detail_top_title = (TextView) findViewById(R.id.cjrl_detail_top_title);
		cjrl_detail_top_context = (TextView) findViewById(R.id.cjrl_detail_top_context);
		cjrl_detail_center_title = (TextView) findViewById(R.id.cjrl_detail_center_title);
		cjrl_detail_center_context = (TextView) findViewById(R.id.cjrl_detail_center_context);
		cjrl_detail_bottom_title = (TextView) findViewById(R.id.cjrl_detail_bottom_title);
		cjrl_detail_bottom_context = (TextView) findViewById(R.id.cjrl_detail_bottom_context);
	}

	/**
	 * Entries are read in pairs, title then context: indices 0-1 fill the top pair, 2-3 the center
	 * pair and 4-5 the bottom pair, so res needs at least six entries.
	 */
	private void setTextValues(String[] res) {
		cjrl_detail_top_title.setText(res[0]);
		cjrl_detail_top_context.setText(res[1]);
		cjrl_detail_center_title.setText(res[2]);
		cjrl_detail_center_context.setText(res[3]);
		cjrl_detail_bottom_title.setText(res[4]);
		cjrl_detail_bottom_context.setText(res[5]);
	}

	/**
	 * An action ending in "NWEEK" selects row N-1; for example "..._3WEEK" selects
	 * CJRL_WEEK_DEATIL[2]. These are the same action strings that CjrlMainActivity sets before
	 * starting this screen.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_1WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[0];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_2WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[1];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_3WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[2];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_4WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[3];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_5WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[4];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_6WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[5];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_7WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[6];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_8WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[7];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_9WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[8];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_10WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[9];
			} else if (action.equals("com.selvebex.mamasecret.CJRL_ACTION_11WEEK")) {
				resString = Constants.CJRL_WEEK_DEATIL[10];
			}
		}
		setTextValues(resString);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Analytics session tracking is paired here and in onPause; each resume call needs its
		// matching pause call.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);		
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);		
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only the back button is registered with this listener, so every other id falls
			// through.
			switch (v.getId()) {
			case R.id.tools_back_ib:
				finish();
				break;
			}
		}
		
	}
}
