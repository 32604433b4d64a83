/*
 * Shows a logout confirmation screen and reports the user's choice to the activity that started it
 * through setResult. Confirming clears the stored user data and several per-account config values,
 * sets LOGOUT_RESULT_DONE and finishes. Cancelling sets LOGOUT_RESULT_CANCEL and finishes.
 * onCreate first picks an image and message from whether any data category has local changes newer
 * than its last cloud sync, then replaces the message with a fixed prompt and hides the image.
 * onResume and onPause forward to two analytics SDKs.
 */
package com.selvebex.mamasecret.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public class LogoutDialogActivity extends Activity {
    /**
     * Result codes passed to setResult; the starting activity receives them as the resultCode in
     * onActivityResult.
     */
    public static final int LOGOUT_RESULT_CANCEL = 0;
    public static final int LOGOUT_RESULT_DONE = 1;
    
    //确认注销
    private void logOut() {
        // The stored user data is reset first, then the account-related config values are set to
        // zero or empty.
        UserConfig.resetUserData();
        UiConfig.setYmtcUUID(0);
        UiConfig.setYmtcWxToken("");
        UiConfig.setWechartLoginUserName("");
        UiConfig.setLastTdTime(0L);
        // setResult is called before finish so that the result travels back with the finishing
        // activity.
        this.setResult(LOGOUT_RESULT_DONE);
        finish();
    }
    
    //取消注销
    private void cancelLogOut() {
        this.setResult(LOGOUT_RESULT_CANCEL);
        finish();
    }
    
    /**
     * Compares each of nine data categories' last cloud sync time with its last local modify time
     * and returns true if any local time is later. For example, sync 100 and modify 150 gives
     * true, while equal times count as in sync.
     */
    private boolean isDataOutOfSync() {
        UserData userData = UserConfig.getUserData();
        
        return userData.getLastCloudSyncTimeCjda() < userData.getLastLocalModifyTimeCjda() ||
                userData.getLastCloudSyncTimeCjrl() < userData.getLastLocalModifyTimeCjrl() ||
                userData.getLastCloudSyncTimeDcb() < userData.getLastLocalModifyTimeDcb() ||
                userData.getLastCloudSyncTimeDxjl() < userData.getLastLocalModifyTimeDxjl() ||
                userData.getLastCloudSyncTimeGs() < userData.getLastLocalModifyTimeGs() ||
                userData.getLastCloudSyncTimeTd() < userData.getLastLocalModifyTimeTd() ||
                userData.getLastCloudSyncTimeToolsCollection() < userData.getLastLocalModifyTimeToolsCollection() ||
                userData.getLastCloudSyncTimeUser() < userData.getLastLocalModifyTimeUser() ||
                userData.getLastCloudSyncTimeYmrj() < userData.getLastLocalModifyTimeYmrj();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logout_activity);
        ImageView contentIcon = (ImageView) findViewById(R.id.dialog_content_img);
        TextView contentText =  (TextView) findViewById(R.id.dialog_content_text);
        // Out-of-sync data selects the cloud image and text, otherwise the account image and text.
        if (isDataOutOfSync()) {
            contentIcon.setImageResource(R.drawable.logout_comfirm_cloud);
            contentText.setText(R.string.logout_content_cloud);
        } else {
            contentIcon.setImageResource(R.drawable.logout_comfirm_account);
            contentText.setText(R.string.logout_content_account);
        }
        //直接显示简单的确认提示，并隐藏图标
        contentText.setText("确认退出登录?");
        contentIcon.setVisibility(View.GONE);
        Button logoutButton = (Button)findViewById(R.id.btn_positive);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logOut();
            }
        });
        Button cancelButton = (Button)findViewById(R.id.btn_nagative);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelLogOut();
            }
        });
    }
	@Override
	public void onResume() {
		super.onResume();
		// Each SDK's onResume here is matched by its onPause below.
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
