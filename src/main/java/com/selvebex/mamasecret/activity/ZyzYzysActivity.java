/*
 * Menu screen with a back button and three buttons. Each button opens ZyzYzysDetailActivity with
 * its own action string, and that string picks the page the detail screen shows.
 */
package com.selvebex.mamasecret.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class ZyzYzysActivity extends Activity {
	private TextView tools_title_tv;

	private MyClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zyz_yzys);
		initViews();

	}

	private void initViews() {
		listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);

		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.zyz_yzys_tv));

		// All three buttons share one listener, and onClick tells them apart only by view id.
		findViewById(R.id.zyz_yzys_cksp_1).setOnClickListener(listener);
		findViewById(R.id.zyz_yzys_cksp_2).setOnClickListener(listener);
		findViewById(R.id.zyz_yzys_cksp_3).setOnClickListener(listener);
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The intent is built on every click, including back, where it is simply dropped after
			// finish().
			Intent intent = new Intent(ZyzYzysActivity.this, ZyzYzysDetailActivity.class);
			switch (v.getId()) {
			case R.id.tools_back_ib:
				finish();
				break;
			case R.id.zyz_yzys_cksp_1:
				// These action strings must match the ones ZyzYzysDetailActivity compares against.
				// An unmatched string leaves that screen without a table.
				intent.setAction("com.selvebex.mamasecret.ZYZ_ACTION_YZYS_1");
				startActivity(intent);
				break;
			case R.id.zyz_yzys_cksp_2:
				intent.setAction("com.selvebex.mamasecret.ZYZ_ACTION_YZYS_2");
				startActivity(intent);
				break;
			case R.id.zyz_yzys_cksp_3:
				intent.setAction("com.selvebex.mamasecret.ZYZ_ACTION_YZYS_3");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the pause calls below so that each analytics agent times this screen only
		// while it is visible.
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
		super.onDestroy();
	}
}
