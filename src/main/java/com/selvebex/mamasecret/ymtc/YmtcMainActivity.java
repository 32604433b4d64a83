/*
 * Hosts YmtcMainFragment in a container view and opens a web page from the "more" button. onCreate
 * installs a new fragment and wires the button, and onResume and onPause pass the lifecycle to the
 * MobclickAgent and TCAgent analytics agents.
 */
package com.selvebex.mamasecret.ymtc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.selvebex.mamasecret.ymkk.YmkkWebViewActivity;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class YmtcMainActivity extends FragmentActivity {

	private FragmentManager mFragmentManager;
	private YmtcMainFragment mainFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_main_activity);
		
		mainFragment = new YmtcMainFragment();
		
		mFragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Because replace runs on every onCreate, a recreated activity swaps in a fresh fragment
        // over any restored one.
        ft.replace(R.id.ymtc_main_fragment_container, mainFragment);
        ft.commitAllowingStateLoss();
        
        findViewById(R.id.ymtc_main_more).setOnClickListener(mOnMoreClick);
	}
	
	private View.OnClickListener mOnMoreClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(YmtcMainActivity.this, YmkkWebViewActivity.class);
			String URL ="http://www.forum-app.example/pa/toolsAd?toolId=";
			String mid =String.valueOf(100022);
		
			// The tool id is appended to the query string, giving a URL that ends in
			// toolId=100022.
			URL = URL + mid ;
			intent.putExtra("url", URL);
			YmtcMainActivity.this.startActivity(intent);	
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Each agent gets a matching onResume here and onPause below, so it sees paired calls for
		// each time this activity is visible.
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
