/*
 * Main screen for the user's next date and eleven detail entries. A full-screen popup with a date
 * picker accepts a date from today up to, but not including, the due date plus 14 days. The date
 * is inserted or updated on a worker thread, and the Handler brings the insert result back to the
 * UI thread. A CursorLoader loads the current user's records, and getFirstCjrlData picks the
 * earliest valid one. That record is shown, an alarm is set for it, and it is kept in tempCjrlData
 * so the next confirm updates it instead of inserting. The base class's cloud-sync hooks trigger
 * reloads.
 */
package com.selvebex.mamasecret.activity;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.mamasecret.data.CjrlData;
import com.selvebex.mamasecret.provider.Provider;
import com.selvebex.mamasecret.provider.ProviderUtil;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.PopupWindowCompact;
import com.selvebex.mamasecret.views.StyledDatePicker;
import com.bridelin.aniueer.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CjrlMainActivity extends BaseToolsActivity implements LoaderManager.LoaderCallbacks<Cursor>{

	private LinearLayout cjrl_main_ly;
	private StyledDatePicker datePicker;
	private TextView cjrl_mynextcj_tv;
	private RelativeLayout cjrl_mynextcj_rl;
	private MyClickListener listener;
	private PopupWindow dateWindow;
	/**
	 * Grace span after the due date: an accepted date must lie before the due date plus this span.
	 */
	public static long twoWeekTimeInMillis = 14 * CommonUtil.dayTimeInMillis;
	private LoaderManager mLoaderManager = null;
	private CursorLoader mCursorLoader;
	/**
	 * Holds the earliest valid record only inside onLoadFinished and is cleared once it has been
	 * copied to tempCjrlData.
	 */
	private CjrlData cjrlData;
	/**
	 * The record currently displayed; non-null makes the next confirm update this record, null
	 * makes it insert a new one.
	 */
	private CjrlData tempCjrlData;
	/**
	 * Built once and not cancelable; shown when a reload finds a date earlier than the one already
	 * displayed.
	 */
	private AlertDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cjrl_main);
		MobclickAgent.onEvent(this, "chanjianrili");
		initViews();
		initDialog();
		mLoaderManager = getLoaderManager();
		// load the cjrl records of the current user
		mLoaderManager.initLoader(0, null, this);
	}
	
	private void initDialog() {
		// The ContextThemeWrapper applies the WhiteDialog style to the dialog.
		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.WhiteDialog)).create();
		mDialog = dialog;
		dialog.setCancelable(false);
		dialog.setTitle("亲爱的");
		dialog.setMessage("您有一个距离现在更近的产检日期，我们将显示最近的日期！");
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
	}

	private void initViews() {
		listener = new MyClickListener();
		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
    	String titlePreFix = getString(R.string.adding_mommy_prefix);
    	tools_title_tv.setText(titlePreFix + getString(R.string.assistants_chanjianrili_tv));

		initTitleButton(100005);

		cjrl_main_ly = (LinearLayout) findViewById(R.id.cjrl_main_ly);
		cjrl_mynextcj_tv = (TextView) findViewById(R.id.cjrl_mynextcj_tv);
		cjrl_mynextcj_rl = (RelativeLayout) findViewById(R.id.cjrl_mynextcj_rl);
		cjrl_mynextcj_rl.setOnClickListener(listener);

		findViewById(R.id.cjrl_mycj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_1cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_2cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_3cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_4cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_5cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_6cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_7cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_8cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_9cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_10cj_tv).setOnClickListener(listener);
		findViewById(R.id.cjrl_11cj_tv).setOnClickListener(listener);
		isFirst(100005, cjrl_main_ly);

		initPop();
	}

	private void initPop() {
		View popView = View.inflate(this, R.layout.cjrl_pop, null);

		// The popup covers the whole screen and is shown at (0,0) over cjrl_main_ly.
		dateWindow = new PopupWindowCompact(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		dateWindow.setAnimationStyle(R.style.AddingTheme_Animation_BottomPopUpWindow);

		datePicker = (StyledDatePicker) popView.findViewById(R.id.date_picker);
		
		ImageButton confirmBtn = (ImageButton) datePicker.findViewById(R.id.confirm_ib);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			// Kept as a field of the listener so that the worker threads started below read the
			// value parsed on this click.
			private long timeL;
			
			@Override
			public void onClick(View v) {
				String time = datePicker.getTimeString();
				timeL = CommonUtil.StringTime2LongTime("yyyy-MM-dd", time);
				// set the limit date for cjrl date, duedate + two weeks
				long dueTimeL = CommonUtil.StringTime2LongTime("yyyy-MM-dd",
						UserConfig.getUserData().getDuedateString()) + twoWeekTimeInMillis;
				// if the user set day is after now
				if ((CommonUtil.getToadyLongTime() <= timeL) && (timeL < dueTimeL)) {

					// No displayed record means a new row is inserted; otherwise the displayed
					// record's time is overwritten.
					if (tempCjrlData == null) {
						// insert to database

						Thread t = new Thread(new Runnable() {

							@Override
							public void run() {
								ContentResolver mResolver = CjrlMainActivity.this.getContentResolver();
								// A result of -1 sends 10011, which shows a duplicate-date toast;
								// any other result sends 10012, which reloads the list.
								if (ProviderUtil.addCjrlData(mResolver, new CjrlData(UserConfig.getUserData()
										.getAddingId(), String.valueOf(timeL))) == -1) {
									handler.sendEmptyMessage(10011);
								} else {
									handler.sendEmptyMessage(10012);
								}
							}
						});
						t.start();
					} else {
						// update to database
						Thread t = new Thread(new Runnable() {

							@Override
							public void run() {
								ContentResolver mResolver = CjrlMainActivity.this.getContentResolver();
								// The in-memory copy is changed as well, so tempCjrlData matches
								// the row written next.
								tempCjrlData.setTime(String.valueOf(timeL));
								ContentValues cv = new ContentValues();
								cv.put("time", String.valueOf(timeL));
								ProviderUtil.updateCjrlDataFalse(mResolver, tempCjrlData.getId() + "", cv);
							}
						});

						t.start();
					}
					// The popup closes and a reload starts right after the thread is started,
					// without waiting for it to finish.
					dateWindow.dismiss();
					if (mCursorLoader!=null) {
						mCursorLoader.forceLoad();
					}
				} else {
					// In this rejected branch, a time before the start of tomorrow gets
					// cjrl_duedate_error_b; any later rejected time lies at or beyond the due date
					// plus two weeks and gets cjrl_duedate_error.
					if (timeL < (CommonUtil.getToadyLongTime() + CommonUtil.dayTimeInMillis)) {
						ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.cjrl_duedate_error_b));
					} else {
						ToastUtils.showMyToastCenter(getApplicationContext(), getString(R.string.cjrl_duedate_error));
					}
				}
			}

		});

		ImageButton cancelBtn = (ImageButton) datePicker.findViewById(R.id.cancel_ib);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateWindow.dismiss();
			}
		});
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Built on every click, but used only by the eleven detail entries.
			Intent intent = new Intent(CjrlMainActivity.this, CjrlDetailActivity.class);
			switch (v.getId()) {
			case R.id.cjrl_mynextcj_rl:
				dateWindow.showAtLocation(cjrl_main_ly, Gravity.NO_GRAVITY, 0, 0);
				break;
			case R.id.cjrl_mycj_tv:
				// Leaving the screen clears the displayed record; the reload in onResume sets it
				// again if a valid record still exists.
				tempCjrlData = null;
				startActivity(new Intent(CjrlMainActivity.this, CjrlMyListActivity.class));
				break;
			case R.id.cjrl_1cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_1WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_2cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_2WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_3cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_3WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_4cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_4WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_5cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_5WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_6cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_6WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_7cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_7WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_8cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_8WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_9cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_9WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_10cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_10WEEK");
				startActivity(intent);
				break;
			case R.id.cjrl_11cj_tv:
				tempCjrlData = null;
				intent.setAction("com.selvebex.mamasecret.CJRL_ACTION_11WEEK");
				startActivity(intent);
				break;
			case R.id.tools_back_ib:
				onBackPressed();			
				break;
			}
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only rows whose uuid equals the current user's adding id are loaded.
		String where = "uuid = " + UserConfig.getUserData().getAddingId();
		// The loader is kept in a field so that confirm, the Handler, onResume and sync completion
		// can call forceLoad on it.
		mCursorLoader = new CursorLoader(getApplicationContext());
		mCursorLoader.setUri(Provider.CjrlColumns.CONTENT_URI);
		mCursorLoader.setSelection(where);
		return mCursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data.getCount() > 0) {
			ArrayList<CjrlData> cjrlDatas = CjrlData.getDataListFromCursor(data);
			if (cjrlDatas.size() > 0) {
				cjrlData = getFirstCjrlData(cjrlDatas);
			}
			// has a cjrl record between today and two weeks after duedate
			if (cjrlData != null) {
				// Example: if the 10th is displayed and a reload finds the 5th, the dialog appears
				// and the 5th replaces the 10th.
				if ((tempCjrlData!=null)&&Long.valueOf(cjrlData.getTime())<Long.valueOf(tempCjrlData.getTime())) {
					mDialog.show();
				}
				cjrl_mynextcj_tv.setText(getString(R.string.cjrl_next_tv) + CommonUtil.LongTime2StringTime("yyyy-MM-dd", Long.valueOf(cjrlData.getTime())));
				// Cancelling before setting leaves a single alarm, at the time of the displayed
				// record.
				CommonUtil.cancelAlarm(getApplicationContext());
				CommonUtil.setAlarm(getApplicationContext(), Long.valueOf(cjrlData.getTime()));
				tempCjrlData = cjrlData;
				// Clearing keeps a result from an earlier load from being reused when a later
				// cursor has rows but yields an empty list.
				cjrlData = null;
			// has cjrl records, but none between today and two weeks after duedate
			} else {
				cjrl_mynextcj_tv.setText(getString(R.string.cjrl_setcjrl_tv));
				// No date is shown any more, so the next confirm inserts a new record.
				tempCjrlData = null;
			}
		// no cjrl record
		} else {
			cjrl_mynextcj_tv.setText(getString(R.string.cjrl_setcjrl_tv));
			tempCjrlData = null;
		}
	}
	
	/**
	 * Linear scan for the earliest record in [today, due date plus 14 days); returns null if none
	 * qualifies. Example: times of today+3d, today-1d and today+1d skip the second, seed the
	 * minimum with the first and replace it with the third, so index 2 is returned. getTime must
	 * parse as a long, or Long.valueOf throws NumberFormatException.
	 */
	private CjrlData getFirstCjrlData(ArrayList<CjrlData> cjrlDatas){
		long time;
		long minTime = -1;
		int minId = -1;
		boolean isFirst = true;
		CjrlData cjrlData;
		for (int i = 0; i < cjrlDatas.size(); i++) {
			cjrlData = cjrlDatas.get(i);
			time = Long.valueOf(cjrlData.getTime());
			// if the cjrl time after today
			if (time >= CommonUtil.getToadyLongTime()) {
				// set the limit date for cjrl date, duedate + two weeks
				long dueTimeL = CommonUtil.StringTime2LongTime("yyyy-MM-dd",
						UserConfig.getUserData().getDuedateString()) + twoWeekTimeInMillis;
				// if the limit date after the cjrl day
				if (time < dueTimeL) {
					// The first qualifying record seeds the minimum, so minTime's initial -1 is
					// never compared.
					if (isFirst) {
						minTime = time;
						minId = i;
						isFirst = false;
					}
					if (time < minTime) {
						minTime = time;
						minId = i;
					}
				}
			}
		
		}
				
		// minId stays -1 when no record falls inside the range.
		if (minId < 0) {
			return null;
		}
		return cjrlDatas.get(minId);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the popup and dialog here keeps their windows from staying attached after the
		// activity is destroyed.
		if ((dateWindow != null) && (dateWindow.isShowing())) {
			dateWindow.dismiss();
		}
		if ((mDialog != null) && (mDialog.isShowing())) {
			mDialog.dismiss();
		}	
		super.onDestroy();
	}
	
	
	/**
	 * Created during construction on the main thread, so the worker threads' messages are handled
	 * on the UI thread, where toasts and loader calls belong.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 10011:
				ToastUtils.showMyToastCenter(CjrlMainActivity.this, "已有该日产检提醒,不可重复添加!");
				break;
			case 10012:
				// Reload so the newly inserted date is picked up and displayed.
				mCursorLoader.forceLoad();
				break;
			}
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// Reload on every resume, so changes made while another screen was in front are shown.
		if (mCursorLoader!=null) {
			mCursorLoader.forceLoad();
		}

		
		// local data is later, sync with data in server
		if (isServiceBind() && isLocalDataLaterThanCloud()) {
			onDataOutOfSync();
		}
	}

	@Override
	protected int getCloudSyncId() {
		// Identifies this screen's sync; onCloudSyncFinished reloads only for this id.
		return 10003;
	}

	@Override
	protected boolean isLocalDataLaterThanCloud() {
		// True when this data has never been synced (a sync time of 0) or was modified locally
		// after the last sync.
		return UserConfig.getUserData().getLastCloudSyncTimeCjrl() == 0
				|| UserConfig.getUserData().getLastLocalModifyTimeCjrl() > UserConfig.getUserData()
						.getLastCloudSyncTimeCjrl();
	}

	@Override
	protected void onCloudSyncFinished(int cloudSyncId) {
		super.onCloudSyncFinished(cloudSyncId);
		// Results of other sync ids are ignored here, and no reload runs before onCreateLoader has
		// created the loader.
		if (mCursorLoader != null && cloudSyncId == 10003) {
			// data updated, reload
			mCursorLoader.forceLoad();
		}
	}

}
