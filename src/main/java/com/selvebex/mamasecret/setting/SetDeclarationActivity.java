/*
 * Disclaimer screen with a title bar, a single item that opens a web page, and a label showing "V"
 * plus the app's versionName. initViews reads the UMENG_CHANNEL manifest meta-data once into msg.
 * The version label's click handler uses count: the first seven taps are silent, and every tap
 * after that shows a centered toast naming the channel, or unknown when none was read.
 */
package com.selvebex.mamasecret.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.TitleView;
import com.selvebex.mamasecret.ymkk.YmkkWebViewActivity;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 免责声明界面
 * 
 */
public class SetDeclarationActivity extends Activity {

    private TitleView mTitleView;
    /**
     * Taps on the version label, counted up to 7 and never reset, so once 7 is reached every later
     * tap shows the toast.
     */
    private int count = 0;
    /**
     * Channel name from manifest meta-data; it stays null when the key or the whole bundle is
     * absent.
     */
    private String msg;

	/**
	 * The title-bar back button calls onBackPressed, so it behaves the same as the system back
	 * key.
	 */
	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_declaration);

		initViews();
	}

	private void initViews() {
	    mTitleView = (TitleView) this.findViewById(R.id.info_title);
		mTitleView = (TitleView) findViewById(R.id.info_title);
		mTitleView.updateUI(getResources().getColor(R.color.title_light_text_color),
				getResources().getColor(R.color.activity_bg_color));
		mTitleView.setDeviderVisibility(View.GONE);
		mTitleView.setTitle(getResources().getString(R.string.settings_declaration_tv));
		mTitleView.updateLeftButton(R.drawable.ymkk_title_back, mOnTitleBackButtonClick);
		mTitleView.setTitleFont(Typeface.NORMAL);
		
		View settings_item_declaration = findViewById(R.id.settings_item_declaration);
		settings_item_declaration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The web view activity receives the page address in the "url" extra and its
            	// header text in the "title" extra.
            	Intent intent = new Intent(SetDeclarationActivity.this, YmkkWebViewActivity.class);
    	        intent.putExtra("url", "http://www.vendor.example/pa/statement");
    	        intent.putExtra("title", getString(R.string.settings_declaration_tv));
    	        startActivity(intent);
            }
        });
		// The item's icon is hidden and its name is set to the same disclaimer string used for the
		// title.
		settings_item_declaration.findViewById(R.id.settings_icon).setVisibility(View.GONE);
	    ((TextView) settings_item_declaration.findViewById(R.id.settings_name)).setText(getString(R.string.settings_declaration_tv));
	    
	    TextView tv_version = (TextView) findViewById(R.id.versionTv);
        tv_version.setText("V" + getVersion());
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled in, and it is still null
            // when the manifest declares no meta-data, hence the check below.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);  
            Bundle bundle = appInfo.metaData;
            if(bundle != null){
            	if (appInfo.metaData.containsKey("UMENG_CHANNEL")) {
            		// toString is used because meta-data values are not always strings; a value
            		// written as a number comes back as a numeric object.
            		msg = appInfo.metaData.get("UMENG_CHANNEL").toString();
            	}
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();  
        }
        // 连续点击版本号后提示渠道信息
        tv_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps 1 to 7 only raise count from 0 to 7, and the 8th tap is the first to show
                // the toast.
                if (count < 7) {
                    count++;
                }else {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showMyToastCenter(SetDeclarationActivity.this, "来自渠道:"+msg);
                    }else {
                        ToastUtils.showMyToastCenter(SetDeclarationActivity.this, "来自渠道:未知");
                    }
                }
            }
        });
	}
	
	/**
	 * Returns the package's versionName, or a fixed "no version info" text if the lookup throws.
	 */
	private String getVersion() {
        String version = "";
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "无版本信息";
        }
        return version;
    }

	/**
	 * Only defers to the default behaviour, which finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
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
