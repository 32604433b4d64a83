/*
 * Hosts a two-page pager with swiping turned off: page 0 is a login fragment and page 1 a status
 * setup fragment. The intent action picks the start page and the title. Login-only starts on 0
 * with skip hidden, and setup-only, with or without upgrade, starts on 1. Setup-with-login starts
 * on 0 without title buttons and moves to 1 on skip. On page 1 a done button runs a background
 * save of the setup fragment under a progress dialog, then opens ToolsJumpActivity as the root of
 * a fresh task. The action string, read by the back handling, page selection and skip handlers, is
 * the state they all share.
 */
package com.selvebex.mamasecret.loginsetup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selvebex.mamasecret.activity.ToolsJumpActivity;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.views.CustomViewPager;
import com.selvebex.mamasecret.views.TitleView;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LoginSetupActivity extends FragmentActivity {

    /**
     * These actions are compared in initIntent, the back handling, page selection and skip; any
     * other or missing action leaves the pager on page 0 with no title set here.
     */
    public static final String ACTION_LOGIN_ONLY = "com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY";
    public static final String ACTION_SETUP_ONLY = "com.selvebex.mamasecret.loginsetup.ACTION_SETUP_ONLY";
    public static final String ACTION_SETUP_ONLY_WITH_UPGRADE = "com.selvebex.mamasecret.loginsetup.ACTION_SETUP_ONLY_WITH_UPGRADE";
    public static final String ACTION_SETUP_WITH_LOGIN = "com.selvebex.mamasecret.loginsetup.ACTION_SETUP_WITH_LOGIN";

    private TitleView mTitleView;
    private CustomViewPager mFragmentContainer;
    private WechartLoginFragment wechartLoginFragment;
    private PaStatusSetupFragment paStatusSetupFragment;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    /**
     * Index 0 is the login page and 1 the setup page; getCount and getItem read this list, so it
     * must be filled before setAdapter.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

    /**
     * Set by initIntent to the intent action, or to an empty string when there is none, so the
     * equals calls in the listeners need no null check.
     */
    private String action;
    private ProgressDialog mProgressDialog;
    private SaveDataAsyncTask saveDataAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_setup_activity);
        initView();
        initIntent();
    }

    private void initView() {
        mFragmentContainer = (CustomViewPager) findViewById(R.id.fragment_contenter);
        // Pages change only through setCurrentItem calls in this class, never by user swipes.
        mFragmentContainer.setScrollable(false);
        mTitleView = (TitleView) findViewById(R.id.title_view);
        mTitleView.updateLeftButton(R.drawable.ymkk_title_back, mOnTitleBackButtonClick);

        // After a recreation the pager shows the pages that the FragmentManager restored under its
        // tags, so those take the listeners and the save, and new ones are made only the first time.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag follows the form FragmentPagerAdapter gives its pages, "android:switcher:" plus
        // the pager id plus ":" and the position, so 0 finds the login page.
        wechartLoginFragment = (WechartLoginFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.fragment_contenter + ":0");
        if (wechartLoginFragment == null) {
            wechartLoginFragment = new WechartLoginFragment();
        }
        wechartLoginFragment.setOnSkipClickListener(OnSkipClickListener);
        paStatusSetupFragment = (PaStatusSetupFragment) fragmentManager.findFragmentByTag("android:switcher:" + R.id.fragment_contenter + ":1");
        if (paStatusSetupFragment == null) {
            paStatusSetupFragment = new PaStatusSetupFragment();
        }
        paStatusSetupFragment.setOnRightButtonEnableChanged(onRightButtonEnableChanged);
        mFragmentList.add(wechartLoginFragment);
        mFragmentList.add(paStatusSetupFragment);

        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mFragmentContainer.setAdapter(myFragmentPagerAdapter);
        // The listener is set here, before initIntent, so the setCurrentItem(1) call there already
        // reaches onPageSelected and binds the done button.
        mFragmentContainer.setOnPageChangeListener(mPageListener);
    }

    private void initIntent() {
        Intent mIntent = getIntent();
        action = mIntent.getAction();
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(action)) {
            action = "";
        }

        if (action.equals(ACTION_LOGIN_ONLY)) {
            mFragmentContainer.setCurrentItem(0);
            mTitleView.setTitle(getString(R.string.login_title_default));
            if (wechartLoginFragment != null) {
                wechartLoginFragment.setSkipButtonVisibility(View.GONE);
            }
        } else if (action.equals(ACTION_SETUP_ONLY) || action.equals(ACTION_SETUP_ONLY_WITH_UPGRADE)) {
            mTitleView.setTitle(getString(R.string.settings_pregnant_type_tv));
            mFragmentContainer.setCurrentItem(1);
        } else if (action.equals(ACTION_SETUP_WITH_LOGIN)) {
            mTitleView.setTitle(getString(R.string.login_title_default));
            // The pager is already on page 0, so this call fires no onPageSelected; that is why
            // the title buttons are hidden directly below.
            mFragmentContainer.setCurrentItem(0);
            mTitleView.setLeftButtonVisibility(View.GONE);
            mTitleView.setRightButtonVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // In setup-with-login, back on the setup page returns to the login page instead of
        // leaving; the title back button behaves the same way.
        if (action.equals(ACTION_SETUP_WITH_LOGIN) && mFragmentContainer.getCurrentItem() == 1) {
            mFragmentContainer.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be showing if the activity is destroyed mid-save; dismissing it
        // here keeps its window from outliving the activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int tabIndex) {
            // Page 0 only hides things again for the two actions that start there; page 1 shows
            // both title buttons, undoing what setup-with-login hid.
            switch (tabIndex) {
                case 0:
                    if (action.equals(ACTION_LOGIN_ONLY)) {
                        if (wechartLoginFragment != null) {
                            wechartLoginFragment.setSkipButtonVisibility(View.GONE);
                        }
                    } else if (action.equals(ACTION_SETUP_ONLY)) {

                    } else if (action.equals(ACTION_SETUP_WITH_LOGIN)) {
                        mTitleView.setLeftButtonVisibility(View.GONE);
                        mTitleView.setRightButtonVisibility(View.GONE);
                    }

                    break;

                case 1:
                    mTitleView.setLeftButtonVisibility(View.VISIBLE);
                    mTitleView.setRightButtonVisibility(View.VISIBLE);
                    // The done button is bound again each time page 1 is selected, and its enabled
                    // state comes from the setup fragment through onRightButtonEnableChanged.
                    mTitleView.updateRightButton(getResources().getString(R.string.cjrl_done), mOnTitleSetUpDoneButtonClick);
                    break;

                default:
                    break;
            }
        }

    };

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

    private PaStatusSetupFragment.OnRightButtonEnableChangedListener onRightButtonEnableChanged = new PaStatusSetupFragment.OnRightButtonEnableChangedListener() {
        @Override
        public void onRightButtonEnableChanged(boolean enable) {
            // The setup fragment reports whether its current input allows finishing, and the done
            // button is enabled to match.
            mTitleView.setRightButtonEnabled(enable);
        }
    };

    private WechartLoginFragment.OnSkipClickListener OnSkipClickListener = new WechartLoginFragment.OnSkipClickListener() {

        @Override
        public void onOnSkipClick() {
            // Skip in login-only leaves for ToolsJumpActivity; NEW_TASK with CLEAR_TASK makes it
            // the root of a fresh task, dropping this activity. In setup-with-login skip moves to
            // the setup page, and for other actions it does nothing.
            if (action.equals(ACTION_LOGIN_ONLY)) {
                startActivity(new Intent(
                        LoginSetupActivity.this,
                        ToolsJumpActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            } else if (action.equals(ACTION_SETUP_WITH_LOGIN)) {
                mFragmentContainer.setCurrentItem(1);
            }
        }
    };

    private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (action.equals(ACTION_SETUP_WITH_LOGIN) && mFragmentContainer.getCurrentItem() == 1) {
                mFragmentContainer.setCurrentItem(0);
            } else {
                finish();
            }
        }
    };

    private View.OnClickListener mOnTitleSetUpDoneButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /**
             * 如果之前保存设置的任务正在运行，则取消。
             */
            if (saveDataAsyncTask != null && saveDataAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                saveDataAsyncTask.cancel(true);
                saveDataAsyncTask = null;
            }
            saveDataAsyncTask = new SaveDataAsyncTask();
            saveDataAsyncTask.execute();
        }
    };

    /**
     * Serves the fragments in mFragmentList by index, so the pager's page count is that list's
     * size.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int tabIndex) {
            return mFragmentList.get(tabIndex);
        }

        @Override
        public int getItemPosition(Object object) {
            Fragment mfragment = (Fragment) object;
            // A fragment no longer in the list is removed from the pager on notifyDataSetChanged.
            int tabIndex = POSITION_NONE;
            for (int i = 0; i < mFragmentList.size(); i++) {
                // Matches by reference, not equals, so only the exact instance held in the list
                // keeps its position.
                if (mfragment == mFragmentList.get(i)) {
                    tabIndex = i;
                    break;
                }
            }
            return tabIndex;
        }
    }

    private class SaveDataAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Holds the user's mode as read before the save, and only when the action is one of the
         * setup-only ones.
         */
        private int lastMode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (action.equals(ACTION_SETUP_ONLY) || action.equals(ACTION_SETUP_ONLY_WITH_UPGRADE)) {
                lastMode = UserConfig.getUserData().getMode();
            }

            // A single dialog is reused across repeated saves; it is shown again only if it is not
            // already up.
            if (mProgressDialog != null) {
                if (!mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            } else {
                mProgressDialog = ProgressDialog.show(LoginSetupActivity.this, null, "正在加载...");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (paStatusSetupFragment != null) {
                // saveData runs on the worker thread, between the dialog showing in onPreExecute
                // and its dismissal in onPostExecute.
                paStatusSetupFragment.saveData();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // Whatever saveData did, a finished save always opens ToolsJumpActivity as the root of
            // a new task and then closes this screen.
            startActivity(new Intent(
                    LoginSetupActivity.this,
                    ToolsJumpActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK));

            finish();
        }

    }
}
