/*
 * Shows the user's forum notification list and keeps track of which entries have been read.
 * onCreate starts an AsyncTask that posts the user token with start and size to the message
 * endpoint. The task parses the JSON array into YmtcMessageData, flags entries whose ids are
 * stored in the local provider as read, and signals a Handler that refreshes the adapter. When the
 * device is online, a plain thread also reports the current time in seconds as the notification
 * time. Tapping a row stores its id in the provider and opens the detail screen, and onResume
 * re-reads the stored ids for the list on screen.
 */
package com.selvebex.mamasecret.ymtc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.mamasecret.data.YmtcMessageData;
import com.selvebex.mamasecret.data.YmtcResultData;
import com.selvebex.mamasecret.provider.ProviderUtil;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.TitleView;
import com.bridelin.aniueer.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YmtcMessageActivity extends Activity {

	/**
	 * One view with three roles: the loading animation, the empty-list placeholder, and, only
	 * after a failed network check, a retry button.
	 */
	private ImageView ymtc_mine_list_norecord_iv;
	private ListView ymtc_mine_list_listview;

	private YmtcMessageListAdapter adapter;
	private YmtcMessageAsyncTask ymtcMessageAsyncTask;

	/**
	 * The adapter reads this field directly, so a load replaces the whole list and then notifies
	 * the adapter rather than editing the list in place.
	 */
	private ArrayList<YmtcMessageData> messageDatas = new ArrayList<YmtcMessageData>();
	/**
	 * Paging values sent with every request; nothing in this class changes them, so each load asks
	 * for entries 0 to 99999.
	 */
	private int start = 0;
	private int size = 99999;

	private View.OnClickListener mOnTitleBackButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			YmtcMessageActivity.this.onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_message);
		initViews();
		getMessage();
		// httpPost returns its result synchronously, so the time update runs on its own thread
		// when a connection exists; the time is sent in seconds, e.g. 1700000000123 ms becomes
		// "1700000000".
		if (NetWorkHelper.isNetworkConnected(YmtcMessageActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("oauth_token", UserConfig
							.getUserData().getAddingToken()));
					params.add(new BasicNameValuePair("notificationTime",
							String.valueOf(System.currentTimeMillis() / 1000)));
					String result = AdHttpUtils
							.httpPost(
									"https://api.forum-service.example/lightforum/update_notification_time",
									params,
									YmtcMessageActivity.this
											.getApplicationContext());

					YmtcResultData ymtcResultData = CommonUtil
							.handleYmtcResult(result,
									YmtcMessageActivity.this);
					if (!ymtcResultData.isError()) {
					} else {
						switch (ymtcResultData.getError_type()) {
						default:
							break;
						}
					}

				}
			}).start();

		}

	}

	/**
	 * A running task is cancelled before a new one starts; a cancelled AsyncTask does not reach
	 * onPostExecute, so a stale load cannot overwrite the list.
	 */
	private void getMessage() {
		if (ymtcMessageAsyncTask != null
				&& ymtcMessageAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			ymtcMessageAsyncTask.cancel(true);
			ymtcMessageAsyncTask = null;
		}
		ymtcMessageAsyncTask = new YmtcMessageAsyncTask(this);
		ymtcMessageAsyncTask.execute();
	}

	/**
	 * Runs one load: onPreExecute checks the network, doInBackground posts the request, and
	 * onPostExecute parses, marks read entries and signals the Handler.
	 */
	class YmtcMessageAsyncTask extends AsyncTask<Void, Void, String> {

		private Context taskContext;

		private YmtcMessageAsyncTask(Context context) {
			// The application context is kept for handleYmtcResult in onPostExecute.
			this.taskContext = context.getApplicationContext();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline the task cancels itself before doInBackground runs, so onPostExecute is
			// skipped and the error image stays until the user taps it.
			if (!NetWorkHelper
					.isNetworkConnected(YmtcMessageActivity.this)) {
				this.cancel(true);
				ToastUtils.showMyToastCenter(YmtcMessageActivity.this,
						YmtcMessageActivity.this
								.getString(R.string.network_error));
				ymtc_mine_list_norecord_iv
						.setImageResource(R.drawable.ymkk_network_error);
				// Enables the retry listener from initViews, which disables the click again and
				// calls getMessage.
				ymtc_mine_list_norecord_iv.setClickable(true);
			} else {
				startLoadingAnimation();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
			requestParams.add(new BasicNameValuePair("oauth_token", UserConfig
					.getUserData().getAddingToken()));
			requestParams.add(new BasicNameValuePair("start", String
					.valueOf(start)));
			requestParams.add(new BasicNameValuePair("size", String
					.valueOf(size)));
			return AdHttpUtils
					.httpPost(
							"https://api.forum-service.example/lightforum/v2/get_message_line",
							requestParams, YmtcMessageActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(result,
					taskContext);

			if (!ymtcResultData.isError()) {
				// Only a body containing "messageListId" is parsed; any other successful body
				// leaves the previous list in place, sends no Handler message, and only shows the
				// placeholder if that list is empty.
				if (result.contains("messageListId")) {
					messageDatas = new ArrayList<YmtcMessageData>();
					// A JSONException ends the loop but keeps the entries already added, and the
					// read marking below still runs on them.
					try {
						JSONArray messageList = new JSONArray(result);
						for (int i = 0; i < messageList.length(); i++) {
							JSONObject messageInfo = messageList
									.getJSONObject(i);
							long postId = Long.valueOf(messageInfo
									.optString("postId"));
							long messageId = Long.valueOf(messageInfo
									.optString("messageListId"));
							int uuid = Integer.valueOf(messageInfo
									.optString("uid"));
							int type = Integer.valueOf(messageInfo
									.optString("type"));
							// Each type carries its own count field: type 1 reads praiseCount,
							// type 2 reads commentCount, and every other type, including 3 and 4,
							// which the adapter still draws, keeps 0.
							int values = 0;
							switch (type) {
							case 1:
								values = Integer.valueOf(messageInfo
										.optString("praiseCount"));
								break;
							case 2:
								values = Integer.valueOf(messageInfo
										.optString("commentCount"));

								break;

							default:
								break;
							}
							String createTime = messageInfo
									.optString("createTime");
							String content = messageInfo
									.optString("postbody");
							// createTime is in seconds, so the install time is divided by 1000 to
							// match; with an install at 1700000000000 ms, a message created at
							// 1699999999 is stored as read.
							long messageCreateTime = Long.valueOf(createTime);
							long installTime = UiConfig.getInstallTime() / 1000;
							YmtcMessageData ymtcMessageData;
							ymtcMessageData = new YmtcMessageData(postId,
									messageId, uuid, content, createTime,
									type, values);
							// messages older than the installation are stored as already read
							if (messageCreateTime < installTime) {
								ContentValues contentValues = new ContentValues();
								contentValues.put("messageid",
										ymtcMessageData.getMessageId());
								ProviderUtil.addYmtcMessageInfo(
										getContentResolver(), contentValues);
							}
							messageDatas.add(ymtcMessageData);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					stopLoadingAnimation();
					return;
				}
				// findYmtcMessageInfo returns the stored ids for this list, so entries inserted
				// just above also come back and are flagged as read.
				ArrayList<Long> messageids = ProviderUtil
						.findYmtcMessageInfo(getContentResolver(),
								messageDatas);
				for (int i = 0; i < messageDatas.size(); i++) {
					if (messageids.contains(messageDatas.get(i)
							.getMessageId())) {
						messageDatas.get(i).setRead(true);
					}
				}

				stopLoadingAnimation();
				// Message 0 makes the Handler hide the placeholder and redraw the list when it is
				// not empty.
				handle.sendEmptyMessage(0);
			} else {
				stopLoadingAnimation();
				ymtcResultData.getError_type();
				return;
			}

		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 * Message 0 follows a load and message 1 follows a refresh.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				if (!messageDatas.isEmpty()) {
					ymtc_mine_list_norecord_iv.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}

				break;

			case 1:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Shows the loading image and starts it only when the drawable is an AnimationDrawable.
	 */
	private void startLoadingAnimation() {
		ymtc_mine_list_norecord_iv.setImageResource(R.drawable.list_loading);
		ymtc_mine_list_norecord_iv.setVisibility(View.VISIBLE);
		Drawable drawable = ymtc_mine_list_norecord_iv.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	/**
	 * Ends loading by choosing from the current list: a non-empty list hides the view, and an
	 * empty one shows the no-record image.
	 */
	private void stopLoadingAnimation() {
		if (messageDatas.size() > 0) {
			ymtc_mine_list_norecord_iv.setVisibility(View.GONE);
		} else {
			ymtc_mine_list_norecord_iv
					.setImageResource(R.drawable.norecord_iv);
			ymtc_mine_list_norecord_iv.setVisibility(View.VISIBLE);
		}
	}

	class YmtcMessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return messageDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return messageDatas.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates the layout and keeps its views in a holder
			// tag, while a reused row reads them back from the tag.
			YmtcMessageListHolder messageListHolder = null;
			if (convertView == null) {
				convertView = View.inflate(YmtcMessageActivity.this,
						R.layout.ymtc_message_listitem, null);
				messageListHolder = new YmtcMessageListHolder();
				messageListHolder.message_listitem_title_iv = (ImageView) convertView
						.findViewById(R.id.message_listitem_title_iv);
				messageListHolder.message_listitem_title_tv = (TextView) convertView
						.findViewById(R.id.message_listitem_title_tv);
				messageListHolder.message_listitem_content_tv = (TextView) convertView
						.findViewById(R.id.message_listitem_content_tv);
				messageListHolder.message_listitem_time_tv = (TextView) convertView
						.findViewById(R.id.message_listitem_time_tv);
				messageListHolder.message_listitem_count_iv = (ImageView) convertView
						.findViewById(R.id.message_listitem_count_iv);
				messageListHolder.message_listitem_count_tv = (TextView) convertView
						.findViewById(R.id.message_listitem_count_tv);
				convertView.setTag(messageListHolder);
			} else {
				messageListHolder = (YmtcMessageListHolder) convertView.getTag();
			}
			// Read entries get a lighter title color and unread entries a darker one.
			if (messageDatas.get(position).isRead()) {
				messageListHolder.message_listitem_title_tv
						.setTextColor(Color.parseColor("#85818e"));
			} else {
				messageListHolder.message_listitem_title_tv
						.setTextColor(Color.parseColor("#352f44"));
			}

			// Types 1 to 4 set the title text and icons; for any other type nothing is set, so a
			// recycled row keeps the previous row's title and icons.
			switch (messageDatas.get(position).getType()) {
			case 1:
				messageListHolder.message_listitem_title_iv
						.setImageResource(R.drawable.setup_message_ymtc_iv);
				messageListHolder.message_listitem_title_tv
						.setText(getString(R.string.ymtc_tc_bz));
				messageListHolder.message_listitem_count_iv
						.setImageResource(R.drawable.message_praise_iv);

				break;
			case 2:
				messageListHolder.message_listitem_title_iv
						.setImageResource(R.drawable.setup_message_ymtc_iv);
				messageListHolder.message_listitem_title_tv
						.setText(getString(R.string.ymtc_tc_hf));
				messageListHolder.message_listitem_count_iv
						.setImageResource(R.drawable.message_comment_iv);

				break;
			case 3:
				messageListHolder.message_listitem_title_iv
						.setImageResource(R.drawable.setup_message_ymtc_iv);
				messageListHolder.message_listitem_title_tv
						.setText(getString(R.string.ymtc_pl_hf));
				messageListHolder.message_listitem_count_iv
						.setImageResource(R.drawable.message_comment_iv);

				break;
			case 4:
				messageListHolder.message_listitem_title_iv
						.setImageResource(R.drawable.setup_message_ymtc_iv);
				messageListHolder.message_listitem_title_tv
						.setText(getString(R.string.ymtc_pl_bz));
				messageListHolder.message_listitem_count_iv
						.setImageResource(R.drawable.message_praise_iv);

				break;
			default:
				break;
			}

			messageListHolder.message_listitem_content_tv
					.setText(String
							.valueOf(messageDatas.get(position).getContent()));

			// createTime is stored in seconds and getYmkkTime takes milliseconds, so "1700000000"
			// becomes 1700000000000.
			long cerateTime = (Long.valueOf(messageDatas.get(position)
					.getCreateTime())) * 1000;
			messageListHolder.message_listitem_time_tv.setText(CommonUtil
					.getYmkkTime(String.valueOf(cerateTime)));
			messageListHolder.message_listitem_count_tv.setText(String
					.valueOf(messageDatas.get(position).getValues()));

			return convertView;
		}

		class YmtcMessageListHolder {
			ImageView message_listitem_title_iv;
			TextView message_listitem_title_tv;
			TextView message_listitem_content_tv;
			TextView message_listitem_time_tv;
			ImageView message_listitem_count_iv;
			TextView message_listitem_count_tv;
		}

	}

	/**
	 * Wires the title back button, the retry placeholder and the list with its adapter and row
	 * clicks. onCreate calls this before getMessage because both the task and the Handler use
	 * these views.
	 */
	private void initViews() {
		TitleView ymtc_message_title = (TitleView) findViewById(R.id.ymtc_message_title);
		ymtc_message_title.updateLeftButton(R.drawable.ymkk_title_back,
				mOnTitleBackButtonClick);
		ymtc_message_title.setTitle(getString(R.string.ymtc_noti));

		ymtc_mine_list_norecord_iv = (ImageView) findViewById(R.id.ymtc_mine_list_norecord_iv);
		// Starts unclickable; only onPreExecute's offline branch enables it.
		ymtc_mine_list_norecord_iv.setClickable(false);
		ymtc_mine_list_norecord_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ymtc_mine_list_norecord_iv.setClickable(false);
				getMessage();
			}
		});
		ymtc_mine_list_listview = (ListView) findViewById(R.id.ymtc_mine_list_listview);
		adapter = new YmtcMessageListAdapter();
		ymtc_mine_list_listview.setAdapter(adapter);
		ymtc_mine_list_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// The position is checked because messageDatas can be replaced by a load between
				// drawing the row and the click.
				if (messageDatas.size() > position) {
					// The read mark is written to the provider off the main thread. The in-memory
					// entry is not flagged here, so the title color changes when refresh runs in
					// onResume after returning from the detail screen.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							ContentValues contentValues = new ContentValues();
							contentValues.put("messageid",
							messageDatas.get(position).getMessageId());
							ProviderUtil.addYmtcMessageInfo(
								getContentResolver(), contentValues);
						}
					}).start();
					// Removes the row's background at once, before the activity changes.
					view.setBackgroundResource(0);

					Intent intent = new Intent();
					intent.setClass(YmtcMessageActivity.this,
							YmtcDetailActivity.class);
					// The detail screen receives the source type and the post id of the tapped
					// entry.
					intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_MESSAGE);
					intent.putExtra("postId", messageDatas.get(position)
							.getPostId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Re-reads the stored ids for the captured list on a worker thread, flags the matches, and
	 * sends message 1 to redraw.
	 */
	private void refresh(){
		// The list shown now: a load finishing meanwhile fills a new list and marks it itself.
		final ArrayList<YmtcMessageData> shown = messageDatas;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Long> messageids = ProviderUtil
						.findYmtcMessageInfo(getContentResolver(),
								shown);
				for (int i = 0; i < shown.size(); i++) {
					if (messageids.contains(shown.get(i)
							.getMessageId())) {
						shown.get(i).setRead(true);
					}
				}
				handle.sendEmptyMessage(1);
			}
		}).start();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, when the list may still be
		// empty, so read marks made in the detail screen show on return.
		refresh();
		TCAgent.onResume(this);
		MobclickAgent.onResume(this);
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
