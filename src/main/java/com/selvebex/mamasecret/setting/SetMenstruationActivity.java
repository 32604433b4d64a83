/*
 * Setup screen where the user picks the last menstruation date from a picker. Confirming turns
 * that date into a due date on the in-memory account. The screen then moves to login on first
 * setup, or restarts home when the pregnancy type changes. Finally it closes every setup screen
 * through the base broadcast. The account is written to the provider in onDestroy.
 */
package com.selvebex.mamasecret.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.selvebex.mamasecret.activity.ToolsJumpActivity;
import com.selvebex.mamasecret.loginsetup.LoginSetupActivity;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.views.Picker_DueDate;
import com.selvebex.mamasecret.views.TitleView;
import com.bridelin.aniueer.R;

/**
 * 根据末次月经设置预产期
 * 
 */
public class SetMenstruationActivity extends BaseSetUpActivity {

	private TitleView mTitleView;
	private Picker_DueDate setting_menstruation_picker;
	private String action = "";

	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menstruation);
		initBroadcast();

		action = getIntent().getAction();
		mTitleView = (TitleView) findViewById(R.id.info_title);
		mTitleView.updateUI(Color.parseColor("#4d4587"),
				getResources().getColor(R.color.activity_bg_color));
		mTitleView.setDeviderVisibility(View.GONE);
		mTitleView.setTitle(getResources().getString(R.string.setting_menstruation_title_tv));
		mTitleView.updateLeftButton(R.drawable.setting_back_btn, mOnTitleBackButtonClick);

		setting_menstruation_picker = (Picker_DueDate) findViewById(R.id.setting_menstruation_picker);
		setting_menstruation_picker.setTitle(getResources().getString(R.string.setting_menstruation_title_tv));
		setting_menstruation_picker.findViewById(R.id.confirm_ib).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the in-memory account changes here; onDestroy writes it to the provider.
				UserConfig.getUserData().setDuedateString(SetDuedateActivity.menstruation2duedate(setting_menstruation_picker.getTimeString()));
				// Goes on as SetDuedateActivity does for the same action: first setup moves on to
				// login, a normal edit restarts home when the type changes.
				if (action.equals("com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE")) {
					if (UiConfig.getPregnantType() != 1) {
						UiConfig.setPregnantType(1);
					}
					startActivity(new Intent(SetMenstruationActivity.this, LoginSetupActivity.class)
						.setAction(LoginSetupActivity.ACTION_LOGIN_ONLY));
				} else if (UiConfig.getPregnantType() != 1) {
					UiConfig.setPregnantType(1);
					// The flags clear the current task so the home screen starts fresh for the new
					// type.
					startActivity(new Intent(SetMenstruationActivity.this, ToolsJumpActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
				}
				// This screen is registered too, so it receives its own broadcast; the direct
				// finish() closes it either way.
				sendBroadcast(new Intent(ACTION_FINISHE));
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		// Runs on a back press as well, and then writes the account unchanged.
		UserConfig.updateUserDataBase(getApplicationContext());
		super.onDestroy();
	}
}
