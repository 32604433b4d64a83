/*
 * Disclaimer screen with the same layout and behaviour as the other declaration screen, except
 * that tapping its item does nothing and the item's name is fixed text. The UMENG_CHANNEL manifest
 * meta-data is read once into msg, and after seven silent taps on the version label each further
 * tap shows a toast with the channel or unknown. The title-bar back button calls onBackPressed,
 * and onResume and onPause forward to two analytics SDKs.
 */
package com.selvebex.mamasecret.setting;

import android.app.Activity;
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
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 免责声明界面
 * 
 */
public class SetDeclarationWebActivity extends Activity {

    private TitleView mTitleView;
    /**
     * Counts version-label taps up to 7 and is never reset.
     */
    private int count = 0;
    /**
     * Channel from meta-data; it stays null when missing.
     */
    private String msg;

	/**
	 * The title-bar back button gives the same result as the system back key.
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
		// The listener is empty, so the item reacts to a tap visually but opens nothing.
		settings_item_declaration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
		settings_item_declaration.findViewById(R.id.settings_icon).setVisibility(View.GONE);
	    ((TextView) settings_item_declaration.findViewById(R.id.settings_name)).setText("示例应用声明");
	    
	    TextView tv_version = (TextView) findViewById(R.id.versionTv);
        tv_version.setText("V" + getVersion());
        try {
            // Without GET_META_DATA, metaData would be null, and it is also null when the manifest
            // has no meta-data.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);  
            Bundle bundle = appInfo.metaData;
            if(bundle != null){
            	if (appInfo.metaData.containsKey("UMENG_CHANNEL")) {
            		// toString covers meta-data values that are stored as numbers.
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
                // The 8th tap and every later tap show the toast.
                if (count < 7) {
                    count++;
                }else {
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showMyToastCenter(SetDeclarationWebActivity.this, "来自渠道:"+msg);
                    }else {
                        ToastUtils.showMyToastCenter(SetDeclarationWebActivity.this, "来自渠道:未知");
                    }
                }
            }
        });
	}
	
	/**
	 * Falls back to the fixed "no version info" text if the package lookup throws.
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

	@Override
	public void onResume() {
		super.onResume();
		// Analytics calls that are paired with the ones in onPause.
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
