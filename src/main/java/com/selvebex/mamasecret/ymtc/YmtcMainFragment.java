package com.selvebex.mamasecret.ymtc;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.selvebex.mamasecret.data.YmtcResultData;
import com.selvebex.mamasecret.loginsetup.LoginSetupActivity;
import com.selvebex.mamasecret.setting.LogoutDialogActivity;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.PopupWindowCompact;
import com.selvebex.mamasecret.views.RedPointView;
import com.bridelin.aniueer.R;
import com.tencent.android.tpush.XGPushConfig;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class YmtcMainFragment extends Fragment {

	public static final int YMTC_RESULT_CODE_REFRESH = 10822;
	private static final int YMTC_REQUEST_CODE = 10821;
	public static final int YMTC_MAIN_REQUESTCODE = 13960;
	private static final int REQUEST_CODE_LOGOUT = 0;
	public static final int YMTC_TYPE_ALL = 38510102;
	public static final int YMTC_TYPE_HOT = 38510101;
	public static final int YMTC_RESULT_CODE_NORMAL = 10823;
	public static final int YMTC_RESULT_CODE_REMOVED = 10824;

	private ViewGroup mRootView;
	private ImageView ymtc_right_ib;
	private ImageView ymtc_title_all_iv;
	private ImageView ymtc_title_popular_iv;
	private MyClickListener listener;
	private PopupWindow popupWindow;
	private boolean mIsTokenRegisted = false;
	private GetCountAsyncTask getCountAsyncTask;
	private RedPointView topRedPointView;
	private RedPointView popRedPointView;
	private ImageView ymtc_pop_remind_iv;
	private ImageView ymtc_pop_mine_iv;

	private FragmentManager fragmentManager;
	private YmtcAllFragment fragmentAll;
	private YmtcHotFragment fragmentHot;
	private FragmentTransaction fragmentTransaction;
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.ymtc_main, null);
			listener = new MyClickListener();
			mRootView.findViewById(R.id.ymtc_bottom_ly).setOnClickListener(
					listener);
			ymtc_right_ib = (ImageView) mRootView
					.findViewById(R.id.ymtc_title_my_iv);
			ymtc_right_ib.setOnClickListener(listener);
			ymtc_title_all_iv = (ImageView) mRootView
					.findViewById(R.id.ymtc_title_all_iv);
			ymtc_title_all_iv.setOnClickListener(listener);
			ymtc_title_popular_iv = (ImageView) mRootView
					.findViewById(R.id.ymtc_title_popular_iv);
			ymtc_title_popular_iv.setOnClickListener(listener);
			mRootView.findViewById(R.id.ymtc_top_ly).setOnClickListener(
					listener);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initPop() {
		View popView = View.inflate(getActivity(), R.layout.ymtc_title_pop,
				null);
		popView.findViewById(R.id.ymtc_pop_remind_ly).setOnClickListener(
				listener);
		popView.findViewById(R.id.ymtc_pop_mine_ly).setOnClickListener(
				listener);
		popView.findViewById(R.id.ymtc_pop_logout_ly).setOnClickListener(
				listener);
		ymtc_pop_remind_iv = (ImageView) popView
				.findViewById(R.id.ymtc_pop_remind_iv);
		ymtc_pop_mine_iv = (ImageView) popView
				.findViewById(R.id.ymtc_pop_mine_iv);
		popupWindow = new PopupWindowCompact(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
	}

	private class GetCountAsyncTask extends AsyncTask<Void, Void, String> {
		protected Context taskContext;

		public GetCountAsyncTask(Context context) {
			super();
			taskContext = context.getApplicationContext();
		}

		@Override
		protected String doInBackground(Void... params) {

			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("oauth_token", UserConfig
					.getUserData().getAddingToken()));
			postParams.add(new BasicNameValuePair("lastUpdateTime", String
					.valueOf(UiConfig.getLastMessageCountTime() / 1000)));

			return AdHttpUtils
					.httpPost(
							"https://api.forum-service.example/lightforum/v2/get_message_count",
							postParams, taskContext);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result) && result.contains("count")
					&& result.contains("postCount")) {
				try {
					JSONObject resultJson = new JSONObject(result);
					int count = resultJson.optInt("count");
					if (count > 0) {
						setCount(count);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void getCount() {
		if (NetWorkHelper.isNetworkConnected(getActivity())) {
			if (getCountAsyncTask != null
					&& getCountAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				getCountAsyncTask.cancel(true);
			}
			if (getActivity() != null) {
				getCountAsyncTask = new GetCountAsyncTask(getActivity());
				getCountAsyncTask.execute();
			}
		}
	}

	private void setCount(int count) {
		if (topRedPointView == null && getActivity() != null) {
			topRedPointView = new RedPointView(getActivity(), ymtc_right_ib);
		}
		if (topRedPointView != null) {
			topRedPointView.setContent(count);
			topRedPointView.setSizeContent(10);
			topRedPointView.setPosition(5, Gravity.TOP);
		}
		if (popRedPointView == null && getActivity() != null) {
			popRedPointView = new RedPointView(getActivity(), ymtc_pop_remind_iv);
		}
		if (popRedPointView != null) {
			popRedPointView.setContent(count);
			popRedPointView.setSizeContent(10);
			popRedPointView.setPosition(5, Gravity.TOP);
		}
	}
	
	private void clearCount() {
		if (topRedPointView != null) {
			topRedPointView.setContent(0);
			topRedPointView.hide();
		}
		if (popRedPointView != null) {
			popRedPointView.setContent(0);
			popRedPointView.hide();
		}
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ymtc_pop_logout_ly: {
				Intent logoutIntent = new Intent(getActivity(),
						LogoutDialogActivity.class);
				startActivityForResult(logoutIntent, REQUEST_CODE_LOGOUT);
				break;
			}
			case R.id.ymtc_bottom_ly: {
				Intent it = new Intent();
				it.setClass(getActivity(), YmtcNewActivity.class);
				startActivityForResult(it, YMTC_REQUEST_CODE);
				break;
			}
			case R.id.ymtc_top_ly: {
				toTop();
				break;
			}
			case R.id.ymtc_title_all_iv: {
				initFirstFragment();
				break;
			}
			case R.id.ymtc_title_popular_iv: {
				initSecondFragment();
				break;
			}
			case R.id.ymtc_title_my_iv: {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					popupWindow.showAtLocation(mRootView, Gravity.RIGHT|Gravity.TOP,
							getResources().getDimensionPixelSize(R.dimen.pop_x), getResources().getDimensionPixelSize(R.dimen.pop_y));
				}
				break;
			}
			case R.id.ymtc_pop_remind_ly: {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				clearCount();
				Intent it = new Intent();
				it.setClass(getActivity(), YmtcMessageActivity.class);
				startActivity(it);
				break;
			}
			case R.id.ymtc_pop_mine_ly: {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent it = new Intent();
				it.setClass(getActivity(), YmtcMineActivity.class);
				startActivity(it);
				break;
			}
			default:
				break;
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		MobclickAgent.onEvent(getActivity(), "yunmamimi");
		if (fragmentManager == null
				|| fragmentManager
						.findFragmentById(R.id.ymtc_fragment_container) == null) {
			initFragment();
		}
		if (!mIsTokenRegisted) {
			registToken();
		}
		initPop();
		getCount();
	}

	private void registToken() {
		final String token = XGPushConfig.getToken(getActivity());
		if (getActivity() == null
				|| !NetWorkHelper.isNetworkConnected(getActivity())
				|| TextUtils.isEmpty(token)) {
			return;
		}
		// Taken now: the fragment may be detached before the worker thread runs.
		final Context context = getActivity().getApplicationContext();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<NameValuePair> postparams = new ArrayList<NameValuePair>();
				BasicNameValuePair param0 = new BasicNameValuePair(
						"oauth_token", UserConfig.getUserData()
								.getAddingToken());
				BasicNameValuePair param1 = new BasicNameValuePair(
						"device_token", token);
				BasicNameValuePair param2 = new BasicNameValuePair(
						"device_type", String.valueOf(0));
				postparams.add(param0);
				postparams.add(param1);
				postparams.add(param2);
				String result = AdHttpUtils.httpPost(
						"https://api.forum-service.example/lightforum/regist_device",
						postparams, context);
				YmtcResultData data = CommonUtil.handleYmtcResult(result,
						context);
				if (!data.isError() && result.contains("result")) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mIsTokenRegisted = true;
						}
					});
				} else {
					switch (data.getError_type()) {
					default:
						break;
					}
				}
			}
		}).start();
	}

	private void initFragment() {
		fragmentManager = getActivity().getSupportFragmentManager();
		fragmentAll = new YmtcAllFragment();
		fragmentAll.setArguments(getActivity().getIntent().getExtras());
		fragmentHot = new YmtcHotFragment();
		fragmentHot.setArguments(getActivity().getIntent().getExtras());
		initFirstFragment();
	}

	private void initFirstFragment() {
		MobclickAgent.onEvent(getActivity(), "lightforum_all_display");
		ymtc_title_all_iv.setImageResource(R.drawable.ymtc_all_selected_iv);
		ymtc_title_popular_iv
				.setImageResource(R.drawable.ymtc_popular_unselected_iv);
		if (fragmentManager
				.findFragmentById(R.id.ymtc_fragment_container) == fragmentAll) {
			if (getActivity() != null
					&& !NetWorkHelper.isNetworkConnected(getActivity())) {
				ToastUtils.showMyToastCenter(getActivity(),
						getActivity().getString(R.string.network_error));
			} else {
				fragmentAll.reloadData();
			}
		} else {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.ymtc_fragment_container,
					fragmentAll);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void initSecondFragment() {
		MobclickAgent.onEvent(getActivity(), "lightforum_hot_display");
		ymtc_title_all_iv.setImageResource(R.drawable.ymtc_all_unselected_iv);
		ymtc_title_popular_iv
				.setImageResource(R.drawable.ymtc_popular_selected_iv);
		if (fragmentManager
				.findFragmentById(R.id.ymtc_fragment_container) == fragmentHot) {
			if (getActivity() != null
					&& !NetWorkHelper.isNetworkConnected(getActivity())) {
				ToastUtils.showMyToastCenter(getActivity(),
						getActivity().getString(R.string.network_error));
			} else {
				fragmentHot.reloadData();
			}
		} else {
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.ymtc_fragment_container,
					fragmentHot);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (fragmentManager
				.findFragmentById(R.id.ymtc_fragment_container) == fragmentAll) {
			MobclickAgent.onEvent(getActivity(), "lightforum_all_display");
		} else if (fragmentManager
				.findFragmentById(R.id.ymtc_fragment_container) == fragmentHot) {
			MobclickAgent.onEvent(getActivity(), "lightforum_hot_display");
		}
		if (getActivity() != null) {
			MobclickAgent.onResume(getActivity());
			TCAgent.onResume(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			MobclickAgent.onPause(getActivity());
			TCAgent.onPause(getActivity());
		}
	}

	private void toTop() {
		if (fragmentManager
				.findFragmentById(R.id.ymtc_fragment_container) == fragmentAll) {
			fragmentAll.toTop();
		} else if (fragmentManager
				.findFragmentById(R.id.ymtc_fragment_container) == fragmentHot) {
			fragmentHot.toTop();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YMTC_REQUEST_CODE
				&& resultCode == YMTC_RESULT_CODE_REFRESH) {
			if (fragmentManager
					.findFragmentById(R.id.ymtc_fragment_container) == fragmentAll) {
				toTop();
				initFirstFragment();
			}
		}
		if (requestCode == YMTC_MAIN_REQUESTCODE
				&& resultCode == YMTC_RESULT_CODE_REFRESH) {
			int ratingResult = data.getIntExtra("rating_increment", 0);
			int commentResult = data.getIntExtra("comment_increment", 0);
			int index = data.getIntExtra("index", 0);
			fragmentHot.upDate(index, ratingResult, commentResult);
			fragmentAll.upDate(index, ratingResult, commentResult);
		}
		if (requestCode == REQUEST_CODE_LOGOUT && resultCode == LogoutDialogActivity.LOGOUT_RESULT_DONE) {
			startActivity(new Intent(getActivity(), LoginSetupActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
			getActivity().finish();
		}
	}
}
