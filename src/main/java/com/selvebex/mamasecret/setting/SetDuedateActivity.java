/*
 * Due-date setting screen that works in two modes chosen by the launching intent's action. In
 * first-setup mode (ACTION_FIRST_SETTINGDUEDATE), the next row stores the picked date, sets the
 * pregnant type to 1 and moves on to LoginSetupActivity. In any other mode, the next row is hidden
 * and the picker opens pre-filled with the stored date. Its confirm button then saves the date,
 * launches ToolsJumpActivity as a fresh task if the pregnant type changes, broadcasts
 * ACTION_FINISHE and finishes. setduedate_value_tv holds the date as yyyy.MM.dd, and it is
 * converted to yyyy-MM-dd before being stored in UserData. Another row opens
 * SetMenstruationActivity in the same mode.
 */
package com.selvebex.mamasecret.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.mamasecret.activity.ToolsJumpActivity;
import com.selvebex.mamasecret.loginsetup.LoginSetupActivity;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.Picker_DueDate;
import com.selvebex.mamasecret.views.TitleView;
import com.bridelin.aniueer.R;

/**
 * 预产期设置界面
 * 
 */
public class SetDuedateActivity extends BaseSetUpActivity implements View.OnClickListener {

    private TitleView mTitleView;
    private Picker_DueDate setting_duedate_picker;
    private RelativeLayout setduedate_menstruation_rl, setduedate_next_rl;
    private TextView setduedate_value_tv;
    /**
     * Replaced by the intent's action in initIntent, and compared with equals in several places,
     * so the launching intent must carry an action.
     */
    private String action = "";
    private TextView setduedate_next_tv;

	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_duedate);

		initBroadcast();
		
		initViews();
		// initViews must run first because initIntent uses the views it looks up.
		initIntent();
	}
	
	private void initIntent(){
	    Intent intent = getIntent();
        action = intent.getAction();
        // Branch for every mode other than first setup: the label reads confirm, the next row is
        // hidden and the picker is shown at once.
        if (!action.equals("com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE")) {
            setduedate_next_tv.setText(getString(R.string.confirm));
            setduedate_next_rl.setVisibility(View.GONE);
            
            // The picker is set from the stored string before its value is read back below when
            // nothing is stored.
            setting_duedate_picker.setTimeString(UserConfig.getUserData().getDuedateString());
            Animation mShowAction = AnimationUtils.loadAnimation(SetDuedateActivity.this, R.anim.activity_translate_in);
            setting_duedate_picker.setAnimation(mShowAction);
            setting_duedate_picker.setVisibility(View.VISIBLE);
            
            // With no stored date, the picker's own time string is shown as it is; a stored
            // yyyy-MM-dd value is shown with dots instead.
            if (TextUtils.isEmpty(UserConfig.getUserData().getDuedateString())) {
                setduedate_value_tv.setText(setting_duedate_picker.getTimeString());
            }else {
                setduedate_value_tv.setText(UserConfig.getUserData().getDuedateString().replaceAll("-", "."));
            }
        }
	}
	
	private void initViews() {
        setting_duedate_picker = (Picker_DueDate) findViewById(R.id.setting_duedate_picker);
        setting_duedate_picker.setTitle(this.getResources().getString(R.string.setting_duedate_title_tv));
        setting_duedate_picker.setOnTimeChangeListener(new Picker_DueDate.OnTimeChangeListener() {
            @Override
            public void onTimeChange(Picker_DueDate v, int year, int month, int day) { 
                // Month and day are zero-padded to two digits, so month 3 and day 7 become
                // ".03.07".
                setduedate_value_tv.setText(new StringBuilder().append(year).append(".").append(String.format("%02d", month)).append(".").append(String.format("%02d", day)).toString());
            }            
        });
        setting_duedate_picker.findViewById(R.id.confirm_ib).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker is hidden in every mode; only non-first-setup mode saves the date and
                // leaves the screen.
                Animation mHiddenAction = AnimationUtils.loadAnimation(SetDuedateActivity.this, R.anim.activity_translate_out);
                setting_duedate_picker.setAnimation(mHiddenAction);
                setting_duedate_picker.setVisibility(View.GONE);
                
                if (!action.equals("com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE")) {
                    String timeString = setduedate_value_tv.getText().toString();
                    // An empty value shows an error toast and returns, leaving the picker hidden
                    // and nothing saved.
                    if (TextUtils.isEmpty(timeString)) {
                        ToastUtils.showMyToastCenter(SetDuedateActivity.this, SetDuedateActivity.this.getString(R.string.settingduedate_error1));
                        return;
                    }
                    // Dots are turned back into dashes so the stored value matches the yyyy-MM-dd
                    // form read in initIntent.
                    timeString = timeString.replace(".", "-");
                    UserConfig.getUserData().setDuedateString(timeString);
                
                    // ToolsJumpActivity is started only when the pregnant type actually changes to
                    // 1. The clear-task flags make it the root of a new task, and the type is set
                    // before it starts.
                    if (UiConfig.getPregnantType() != 1) {
                        Intent intent = new Intent(SetDuedateActivity.this, ToolsJumpActivity.class);
                        UiConfig.setPregnantType(1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } 
                    // ACTION_FINISHE comes from BaseSetUpActivity and is sent before this screen
                    // finishes itself.
                    sendBroadcast(new Intent(ACTION_FINISHE));
                    finish();
                }
            }
        });
		mTitleView = (TitleView) this.findViewById(R.id.info_title);
		mTitleView.updateUI(Color.parseColor("#4d4587"),
				getResources().getColor(R.color.activity_bg_color));
		mTitleView.setDeviderVisibility(View.GONE);
		mTitleView.setTitle(getResources().getString(R.string.duedate_set));
		mTitleView.updateLeftButton(R.drawable.setting_back_btn, mOnTitleBackButtonClick);

		setduedate_value_tv = (TextView) findViewById(R.id.setduedate_value_tv);
		setduedate_value_tv.setOnClickListener(this);
		
		setduedate_next_tv = (TextView) findViewById(R.id.setduedate_next_tv);

		setduedate_menstruation_rl = (RelativeLayout) findViewById(R.id.setduedate_menstruation_rl);
		setduedate_menstruation_rl.setOnClickListener(this);
		setduedate_next_rl = (RelativeLayout) findViewById(R.id.setduedate_next_rl);
		setduedate_next_rl.setOnClickListener(this);
	}
	
	/**
     * @description 通过末次月经得出预产期
     * @param TimeString 表示日期的字符串 格式为：yyyy-MM-dd
     * @return 预产期字符串 格式为：yyyy-MM-dd
     */
	static String menstruation2duedate(String TimeString){
	    // Parses the yyyy-MM-dd string to milliseconds, adds CommonUtil.duedateTimeInMillis, and
	    // formats the sum back as yyyy-MM-dd.
	    long TimeL  = CommonUtil.StringTime2LongTime("yyyy-MM-dd", TimeString);
	    TimeString = CommonUtil.LongTime2StringTime("yyyy-MM-dd",TimeL+CommonUtil.duedateTimeInMillis);
	    return TimeString;
	}

	@Override
    public void onDestroy() {
        // The date and type changes above only touch the object from getUserData and UiConfig.
        // updateUserDataBase is called here with the application context before the base teardown.
        UserConfig.updateUserDataBase(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
	    String timeString = "";
        Animation mShowAction = null;
        Animation mHiddenAction = null;
        switch (v.getId()) {
            // Toggles the picker. When it is shown, the value label is synced to the picker's
            // current date with dashes replaced by dots.
            case R.id.setduedate_value_tv:
                if (setting_duedate_picker.getVisibility() == View.VISIBLE) {
                    mHiddenAction = AnimationUtils.loadAnimation(SetDuedateActivity.this, R.anim.activity_translate_out);
                    setting_duedate_picker.setAnimation(mHiddenAction);
                    setting_duedate_picker.setVisibility(View.GONE);
                } else {
                    mShowAction = AnimationUtils.loadAnimation(SetDuedateActivity.this, R.anim.activity_translate_in);
                    setting_duedate_picker.setAnimation(mShowAction);
                    setting_duedate_picker.setVisibility(View.VISIBLE);
                    setduedate_value_tv.setText(setting_duedate_picker.getTimeString().replaceAll("-", "."));
                }
                break;
                
            // Hides the picker if it is open, then opens the last-menstruation screen with the
            // first-setup action or the normal action to match this screen's mode.
            case R.id.setduedate_menstruation_rl:
                if (setting_duedate_picker.getVisibility() == View.VISIBLE) {
                    mHiddenAction = AnimationUtils.loadAnimation(SetDuedateActivity.this, R.anim.activity_translate_out);
                    setting_duedate_picker.setAnimation(mHiddenAction);
                    setting_duedate_picker.setVisibility(View.GONE);
                }
                Intent intent = new Intent(SetDuedateActivity.this, SetMenstruationActivity.class);
                if (action.equals("com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE")) {
                    intent.setAction("com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE");
                }else {
                    intent.setAction("com.selvebex.mamasecret.ACTION_NORMAL_SETTINGDUEDATE");
                }
                startActivity(intent);                        
                break;
                
            // With no date chosen, the next row acts like a tap on the value label and toggles the
            // picker. With a date, the date is stored.
            case R.id.setduedate_next_rl:
                timeString = setduedate_value_tv.getText().toString();
                if (TextUtils.isEmpty(timeString)) {
                    if (setting_duedate_picker.getVisibility() == View.VISIBLE) {
                        mHiddenAction = AnimationUtils.loadAnimation(SetDuedateActivity.this, R.anim.activity_translate_out);
                        setting_duedate_picker.setAnimation(mHiddenAction);
                        setting_duedate_picker.setVisibility(View.GONE);
                    } else {
                        mShowAction = AnimationUtils.loadAnimation(SetDuedateActivity.this, R.anim.activity_translate_in);
                        setting_duedate_picker.setAnimation(mShowAction);
                        setting_duedate_picker.setVisibility(View.VISIBLE);
                        
                        setduedate_value_tv.setText(setting_duedate_picker.getTimeString().replaceAll("-", "."));
                    }             
                }else {
                    // Same yyyy.MM.dd to yyyy-MM-dd conversion as the confirm button, and the
                    // pregnant type is forced to 1 before the date is saved.
                    timeString = timeString.replace(".", "-");
                    // 设置怀孕类型
                    if (UiConfig.getPregnantType() != 1) {
                        UiConfig.setPregnantType(1);
                    } 
                    UserConfig.getUserData().setDuedateString(timeString);
                    // Only first-setup mode continues to login setup and finishes. In other modes
                    // this row is hidden, so this path is not reached by tapping.
                    if (action.equals("com.selvebex.mamasecret.ACTION_FIRST_SETTINGDUEDATE")) {
                        startActivity(new Intent(SetDuedateActivity.this, LoginSetupActivity.class)
                            .setAction(LoginSetupActivity.ACTION_LOGIN_ONLY));
                        finish();
                    }
                    
                }
                break;
            default:
                break;
        
        }
	}
}
