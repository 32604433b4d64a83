/*
 * Shows one of four fixed text pages, chosen by the action of the launching intent. initViews
 * binds the title bar and nine text views, then maps the action string to a title resource and a
 * two-dimensional string table from Constants. setTextValue copies that table into the views. The
 * back button finishes the activity, and onResume/onPause report the page to the two analytics
 * agents.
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

public class ZyzXsrDetailActivity extends Activity {
	private TextView tools_title_tv;
	private TextView zyz_xsr_detail_info_tv; // 详细信息
	private TextView zyz_xsr_detail_title_1_tv; // 1项标题
	private TextView zyz_xsr_detail_content_1_tv; // 1项内容
	private TextView zyz_xsr_detail_title_2_tv; // 2项标题
	private TextView zyz_xsr_detail_content_2_tv; // 2项内容
	private TextView zyz_xsr_detail_title_3_tv; // 3项标题
	private TextView zyz_xsr_detail_content_3_tv; // 3项内容
	private TextView zyz_xsr_detail_title_4_tv; // 4项标题
	private TextView zyz_xsr_detail_content_4_tv; // 4项内容

	private MyClickListener listener;
	
	/**
	 * The table chosen in initViews: row 0 holds the intro text in column 0, and rows 1 to 4 each
	 * hold a title in column 0 and its content in column 1.
	 */
	private String[][] res; // 文本内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zyz_xsr_detail);
		initViews();

	}

	private void initViews() {
		listener = new MyClickListener();
		findViewById(R.id.tools_back_ib).setOnClickListener(listener);

		tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		
		zyz_xsr_detail_info_tv = (TextView) findViewById(R.id.zyz_xsr_detail_info_tv);
		zyz_xsr_detail_title_1_tv = (TextView) findViewById(R.id.zyz_xsr_detail_title_1_tv);
		zyz_xsr_detail_content_1_tv = (TextView) findViewById(R.id.zyz_xsr_detail_content_1_tv);
		zyz_xsr_detail_title_2_tv = (TextView) findViewById(R.id.zyz_xsr_detail_title_2_tv);
		zyz_xsr_detail_content_2_tv = (TextView) findViewById(R.id.zyz_xsr_detail_content_2_tv);
		zyz_xsr_detail_title_3_tv = (TextView) findViewById(R.id.zyz_xsr_detail_title_3_tv);
		zyz_xsr_detail_content_3_tv = (TextView) findViewById(R.id.zyz_xsr_detail_content_3_tv);
		zyz_xsr_detail_title_4_tv = (TextView) findViewById(R.id.zyz_xsr_detail_title_4_tv);
		zyz_xsr_detail_content_4_tv = (TextView) findViewById(R.id.zyz_xsr_detail_content_4_tv);
		
		// The intent action is the only input. If it is null or empty, setTextValue is never
		// called and every view keeps the text from the layout.
		Intent intent = getIntent();
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			// Each branch sets the title bar and res together, so the heading always belongs to
			// the table that is shown.
			if (action.equals("com.selvebex.mamasecret.ZYZ_ACTION_HL")) {
				tools_title_tv.setText(getString(R.string.zyz_hl_tv));
				res = Constants.ZYZ_HL;
			} else if (action.equals("com.selvebex.mamasecret.ZYZ_ACTION_WY")) {
				tools_title_tv.setText(getString(R.string.zyz_wy_tv));
				res = Constants.ZYZ_WY;
			} else if (action.equals("com.selvebex.mamasecret.ZYZ_ACTION_SM")) {
				tools_title_tv.setText(getString(R.string.zyz_sm_tv));
				res = Constants.ZYZ_SM;
			} else if (action.equals("com.selvebex.mamasecret.ZYZ_ACTION_JB")) {
				tools_title_tv.setText(getString(R.string.zyz_jb_tv));
				res = Constants.ZYZ_JB;
			}
			
			setTextValue(res);
		}
		
	}

	/**
	 * Reads fixed indexes, so values needs at least five rows: row 0 with one column and rows 1 to
	 * 4 with two. A shorter table throws ArrayIndexOutOfBoundsException. For example, values[3][1]
	 * becomes the content of item 3.
	 */
	private void setTextValue(String[][] values) {
		zyz_xsr_detail_info_tv.setText(values[0][0]);
		zyz_xsr_detail_title_1_tv.setText(values[1][0]);
		zyz_xsr_detail_content_1_tv.setText(values[1][1]);
		zyz_xsr_detail_title_2_tv.setText(values[2][0]);
		zyz_xsr_detail_content_2_tv.setText(values[2][1]);
		zyz_xsr_detail_title_3_tv.setText(values[3][0]);
		zyz_xsr_detail_content_3_tv.setText(values[3][1]);
		zyz_xsr_detail_title_4_tv.setText(values[4][0]);
		zyz_xsr_detail_content_4_tv.setText(values[4][1]);
	}

	/**
	 * Handles only the back button id; any other view id falls through to default and does
	 * nothing.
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
		// Both agents get matching resume and pause calls, so their timing for this screen starts
		// and stops with its visibility.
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
