/*
 * Shows one of three fixed text pages, chosen by the action set in ZyzYzysActivity. initViews
 * binds the title bar and six text views, maps the action to a title resource and a string table
 * from Constants, then hands the table to setTextValue. The back button finishes the activity, and
 * the lifecycle methods report visibility to the analytics agents.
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

public class ZyzYzysDetailActivity extends Activity {
	private TextView tools_title_tv;
	private TextView zyz_yzys_gnt_tv; // 功能标题
	private TextView zyz_yzys_gnc_tv; // 功能内容
	private TextView zyz_yzys_cpt_tv; // 产品标题
	private TextView zyz_yzys_cpc_tv; // 产品内容
	private TextView zyz_yzys_gxt_tv; // 功效标题
	private TextView zyz_yzys_gxc_tv; // 功效内容

	private MyClickListener listener;

	/**
	 * Three rows, each a title in column 0 and its content in column 1, in the order of the three
	 * view pairs above.
	 */
	private String[][] res; // 文本内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zyz_yzys_detail);
		initViews();

	}

	private void initViews() {
		listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);

		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);

		zyz_yzys_gnt_tv = (TextView) findViewById(R.id.zyz_yzys_gnt_tv);
		zyz_yzys_gnc_tv = (TextView) findViewById(R.id.zyz_yzys_gnc_tv);
		zyz_yzys_cpt_tv = (TextView) findViewById(R.id.zyz_yzys_cpt_tv);
		zyz_yzys_cpc_tv = (TextView) findViewById(R.id.zyz_yzys_cpc_tv);
		zyz_yzys_gxt_tv = (TextView) findViewById(R.id.zyz_yzys_gxt_tv);
		zyz_yzys_gxc_tv = (TextView) findViewById(R.id.zyz_yzys_gxc_tv);

		Intent intent = getIntent();
		String action = intent.getAction();
		// If the action is null or empty, nothing is filled in and the views keep their layout
		// text.
		if (!TextUtils.isEmpty(action)) {
			// The title and res are always set together, so the heading matches the content pair
			// shown.
			if (action.equals("com.selvebex.mamasecret.ZYZ_ACTION_YZYS_1")) {
				tools_title_tv.setText(getString(R.string.zyz_yzys_1t_tv));
				res = Constants.ZYZ_YZYS_1;
			} else if (action.equals("com.selvebex.mamasecret.ZYZ_ACTION_YZYS_2")) {
				tools_title_tv.setText(getString(R.string.zyz_yzys_2t_tv));
				res = Constants.ZYZ_YZYS_2;
			} else if (action.equals("com.selvebex.mamasecret.ZYZ_ACTION_YZYS_3")) {
				tools_title_tv.setText(getString(R.string.zyz_yzys_3t_tv));
				res = Constants.ZYZ_YZYS_3;
			}

			setTextValue(res);
		}

	}

	/**
	 * Needs at least three rows with two columns each. For example, values[1][1] goes to the
	 * second content view. A smaller table throws ArrayIndexOutOfBoundsException.
	 */
	private void setTextValue(String[][] values) {
		zyz_yzys_gnt_tv.setText(values[0][0]);
		zyz_yzys_gnc_tv.setText(values[0][1]);
		zyz_yzys_cpt_tv.setText(values[1][0]);
		zyz_yzys_cpc_tv.setText(values[1][1]);
		zyz_yzys_gxt_tv.setText(values[2][0]);
		zyz_yzys_gxc_tv.setText(values[2][1]);
	}

	/**
	 * Only the back button is wired to this listener, so every other id reaches default and is
	 * ignored.
	 */
	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are reported together, so each agent's session time for this screen
		// covers only the time it is in front.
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
