/*
 * The home screen. It wires one shared click listener to each entry view, and that listener picks
 * the target activity from the view id. Screens that serve several purposes get an intent action
 * that tells them which one. On creation, if UiConfig still holds pregnant type 0, it opens the
 * due-date setup in its first-run form on top of itself.
 */
package com.selvebex.mamasecret.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.loginsetup.LoginSetupActivity;
import com.selvebex.mamasecret.setting.SetDeclarationActivity;
import com.selvebex.mamasecret.setting.SetDeclarationWebActivity;
import com.selvebex.mamasecret.setting.SetDuedateActivity;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.views.TitleView;
import com.selvebex.mamasecret.ymtc.YmtcMainActivity;

/** The app's home: one entry for each screen a user opens from here. */
public class ToolsJumpActivity extends Activity {

	/**
	 * Every id here must exist in the tools_jump layout, because onCreate calls setOnClickListener
	 * on each findViewById result without a null check. An entry left out of this array gets no
	 * listener.
	 */
	private static final int[] ENTRY_IDS = { R.id.tools_entry_cjrl, R.id.tools_entry_yzys, R.id.tools_entry_hl, R.id.tools_entry_wy,
			R.id.tools_entry_sm, R.id.tools_entry_jb, R.id.tools_entry_declaration, R.id.tools_entry_about,
			R.id.tools_entry_duedate, R.id.tools_entry_status, R.id.tools_entry_login,
			R.id.tools_entry_ymtc };

	/**
	 * One listener serves every entry, so adding an entry needs its id both here in a case and in
	 * ENTRY_IDS.
	 */
	private View.OnClickListener mOnEntryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.tools_entry_cjrl:
				intent.setClass(ToolsJumpActivity.this, CjrlMainActivity.class);
				break;
			case R.id.tools_entry_yzys:
				intent.setClass(ToolsJumpActivity.this, ZyzYzysActivity.class);
				break;
			case R.id.tools_entry_hl:
				// The four detail entries open the same activity, and only the action string tells
				// it which content to show.
				intent.setClass(ToolsJumpActivity.this, ZyzXsrDetailActivity.class).setAction("com.selvebex.mamasecret.ZYZ_ACTION_HL");
				break;
			case R.id.tools_entry_wy:
				intent.setClass(ToolsJumpActivity.this, ZyzXsrDetailActivity.class).setAction("com.selvebex.mamasecret.ZYZ_ACTION_WY");
				break;
			case R.id.tools_entry_sm:
				intent.setClass(ToolsJumpActivity.this, ZyzXsrDetailActivity.class).setAction("com.selvebex.mamasecret.ZYZ_ACTION_SM");
				break;
			case R.id.tools_entry_jb:
				intent.setClass(ToolsJumpActivity.this, ZyzXsrDetailActivity.class).setAction("com.selvebex.mamasecret.ZYZ_ACTION_JB");
				break;
			case R.id.tools_entry_declaration:
				intent.setClass(ToolsJumpActivity.this, SetDeclarationActivity.class);
				break;
			case R.id.tools_entry_about:
				intent.setClass(ToolsJumpActivity.this, SetDeclarationWebActivity.class);
				break;
			case R.id.tools_entry_duedate:
				// This is the normal action. onCreate uses a separate first-run action for the
				// same screen.
				intent.setClass(ToolsJumpActivity.this, SetDuedateActivity.class).setAction("com.selvebex.mamasecret.ACTION_NORMAL_SETTINGDUEDATE");
				break;
			case R.id.tools_entry_status:
				// LoginSetupActivity's two public actions choose between setting the status alone
				// and setting it with a login.
				intent.setClass(ToolsJumpActivity.this, LoginSetupActivity.class).setAction(LoginSetupActivity.ACTION_SETUP_ONLY);
				break;
			case R.id.tools_entry_login:
				intent.setClass(ToolsJumpActivity.this, LoginSetupActivity.class).setAction(LoginSetupActivity.ACTION_SETUP_WITH_LOGIN);
				break;
			case R.id.tools_entry_ymtc:
				intent.setClass(ToolsJumpActivity.this, YmtcMainActivity.class);
				break;
			default:
				// An id with no case starts nothing, rather than an intent that has no target
				// class.
				return;
			}
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools_jump);
		TitleView titleView = (TitleView) findViewById(R.id.tools_jump_title);
		titleView.setTitle(getString(R.string.app_name));
		titleView.setLeftButtonVisibility(View.GONE);
		for (int id : ENTRY_IDS) {
			findViewById(id).setOnClickListener(mOnEntryClick);
		}
		// First run: no pregnant type yet, so the due date is set up first.
		if (UiConfig.getPregnantType() == 0) {
			// The setup screen is stacked above home, so backing out of it returns here. Because
			// the check runs on every creation, setup opens again until a type is stored.
			startActivity(new Intent(this, SetDuedateActivity.class).setAction("com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE"));
		}
	}
}
