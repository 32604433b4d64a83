/*
 * Shows one forum post with its comment thread, and lets the user rate, comment, reply, report or
 * delete. The post arrives as a parcel from the timeline or is fetched by id from a message.
 * GetNewListAsyncTask then loads every comment into commentDatas, which YmtcDetailAdapter draws
 * under a header row for the post. Popups record the target in lastPosition and send message 6 to
 * the handler. The handler starts background posts whose outcomes come back as further handler
 * messages, so all view changes stay on the main thread. When the screen closes, rating and
 * comment increments or a removal are returned to the caller through setResult together with the
 * caller's list index.
 */
package com.selvebex.mamasecret.ymtc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.mamasecret.data.YmtcCommentData;
import com.selvebex.mamasecret.data.YmtcData;
import com.selvebex.mamasecret.data.YmtcResultData;
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.MultiGridView;
import com.selvebex.mamasecret.views.PopupWindowCompact;
import com.bridelin.aniueer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ymtc 详细页
 */
public class YmtcDetailActivity extends Activity {

	private YmtcDetailAdapter mAdapter;
	private ListView mListView;

	/**
	 * The adapter reads this list, and row p (p ≥ 1) maps to commentDatas.get(p - 1). After a
	 * successful load it refers to the same list object as allDatas.
	 */
	private ArrayList<YmtcCommentData> commentDatas = new ArrayList<YmtcCommentData>();// 全部的评论
	/**
	 * Rebuilt from scratch on every successful comment load, then scanned to collect the post
	 * owner's comments into lzDatas.
	 */
	private ArrayList<YmtcCommentData> allDatas = new ArrayList<YmtcCommentData>();
	/**
	 * Each finished load appends to this list the comments whose uid equals the post's uid.
	 */
	private ArrayList<YmtcCommentData> lzDatas = new ArrayList<YmtcCommentData>();// 楼主评论

	/**
	 * Sent as the "start" form parameter. Nothing in this class changes it, so every load asks
	 * from the first comment.
	 */
	private int startSize = 0;
	/**
	 * -1 means a new top-level comment. A value ≥ 0 is sent as "commentId" so the new comment
	 * becomes a reply. Choosing reply on a comment sets it, and a successful send or the cancel
	 * button resets it.
	 */
	private int comment_reply_id = -1;
	/**
	 * Where the screen was opened from. The default applies when the "type" extra is missing or 0,
	 * and onBackPressed branches on this value.
	 */
	private int type = TYPE_FROM_TIMELINE;
	/**
	 * Net change to the post's own rating made on this screen; e.g. rate then unrate gives 0.
	 * Comment ratings do not touch it. It is returned to the timeline caller.
	 */
	private int rating_increment = 0;
	/**
	 * Counts comments successfully created here. It is returned with rating_increment so the
	 * caller can update its copy of the post.
	 */
	private int comment_increment = 0;
	/**
	 * The post's position in the caller's list, echoed back in every result intent so the caller
	 * knows which row to refresh or remove.
	 */
	private int index = 0;
	/**
	 * Index into commentDatas of the comment the popup acts on, or -1 for the post itself. It is
	 * set before settingWindow is shown and later travels as arg1 of message 6.
	 */
	private int lastPosition = -1;
	/**
	 * Sent as the "size" parameter, so one request returns the whole thread and no paging is done.
	 */
	private static final int pageSize = 99999;// 页面请求数据数
	/**
	 * Sentinel postId that marks placeholder comment rows. Such rows show only their content and
	 * ignore item clicks.
	 */
	public static final int LZEMPTY_POSTID = -64987;

	/**
	 * Full-screen bottom menu shared by the post and all comment rows. Its second entry is
	 * relabelled as report or delete each time it opens.
	 */
	private PopupWindow settingWindow; // 评论设置菜单
	/**
	 * Shared confirmation popup. Its title and positive button are rewired every time, just before
	 * settingWindow is shown.
	 */
	private PopupWindow confirmDialog;

	static final String shareUrl = "http://www.service.example/pa/lightforum?postId=";

	public static final int TYPE_FROM_TIMELINE = 598126; // 来源:时间线
	public static final int TYPE_FROM_MESSAGE = 598127; // 来源:消息
	public static final int TYPE_FROM_PUSH = 598128; // 来源:通知栏的推送
	
	/**
	 * Action codes carried in arg2 of handler message 6, which chooses between reply, report and
	 * delete.
	 */
	private static final int TYPE_REPLY=512315;
	private static final int TYPE_REPORT=512316;
	private static final int TYPE_DELETE=512317;

	private Button ymtc_detail_writecomment_tv, ymtc_detail_add_bottom_send,
			ymtc_detail_add_bottom_cancel;
	private EditText ymtc_detail_add_bottom_et;

	private RelativeLayout ymkk_detail_rl;

	private ProgressDialog mProgressDialog;

	/**
	 * Starts as an empty object so the header row can bind before anything loads. It is later
	 * replaced by the intent parcel or by the post parsed in message 3.
	 */
	private YmtcData data = new YmtcData();
	private boolean isLz = false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Shared by the header image and the picture grid, so each URI fades in only the first time it
	 * is shown.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Per-row flag keyed by adapter position (1 = first comment). Item clicks toggle it, and
	 * getView only seeds missing keys with false.
	 */
	private Map<Integer, Boolean> lyMap = new HashMap<Integer, Boolean>();
	
	private MyClickListener listener;

	/**
	 * View types for the adapter. getViewTypeCount returns TYPE_COUNT, and it must cover every
	 * value getItemViewType can return, or ListView recycling will hand back the wrong layout.
	 */
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_NORMAL = 1;
	private static final int TYPE_LOADING = 2;
	private static final int TYPE_COUNT = 3;
	/**
	 * True while a comment load is between onPreExecute and onPostExecute. During that time the
	 * adapter shows only the header and one loading row.
	 */
	private boolean isLoading = false;
	
	/**
	 * "More" icon on the header of someone else's post. It sets lastPosition to -1 so later
	 * actions target the post, labels the menu entry as report, and points the confirm button at
	 * the report listener. The negative button is rewired here too because confirmDialog is shared
	 * with the comment rows.
	 */
	View.OnClickListener mOnYmtcMoreOthersClickListner=new View.OnClickListener() {
		public void onClick(View v) {
			lastPosition = -1;
			TextView ymtc_settings_report_tv = (TextView) settingWindow.getContentView()
					.findViewById(R.id.ymtc_settings_report_tv);
			ymtc_settings_report_tv.setText(R.string.ymtc_settings_report);
			settingWindow.showAtLocation(ymkk_detail_rl, Gravity.NO_GRAVITY, 0, 0);
			
			View confirmDialogView = confirmDialog.getContentView();
			TextView confirmTitle = (TextView) confirmDialogView.findViewById(R.id.dialog_content_title);
			Button confirmPositiveButton=(Button) confirmDialogView.findViewById(R.id.btn_positive);
			Button confirmNagativeButton=(Button) confirmDialogView.findViewById(R.id.btn_nagative);
			confirmNagativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
				}
			});
			confirmPositiveButton.setOnClickListener(mOnReportClickListener);
			confirmTitle.setText(R.string.confirm_report);
			
		}
	};
	
	
	/**
	 * Same as the listener above, but for the user's own post: the menu entry reads delete and
	 * confirming sends TYPE_DELETE.
	 */
	View.OnClickListener mOnYmtcMoreMineClickListner=new View.OnClickListener() {
		public void onClick(View v) {
			lastPosition = -1;
			TextView ymtc_settings_report_tv = (TextView) settingWindow.getContentView()
					.findViewById(R.id.ymtc_settings_report_tv);
			ymtc_settings_report_tv.setText(R.string.ymtc_settings_delete);
			settingWindow.showAtLocation(ymkk_detail_rl, Gravity.NO_GRAVITY, 0, 0);
			
			//删除操作
			View confirmDialogView = confirmDialog.getContentView();
			TextView confirmTitle = (TextView) confirmDialogView.findViewById(R.id.dialog_content_title);
			Button confirmPositiveButton=(Button) confirmDialogView.findViewById(R.id.btn_positive);
			Button confirmNagativeButton=(Button) confirmDialogView.findViewById(R.id.btn_nagative);
			confirmNagativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (confirmDialog.isShowing()) {
						confirmDialog.dismiss();
					}
				}
			});
			confirmPositiveButton.setOnClickListener(mOnDeleteClickListener);
			confirmTitle.setText(R.string.confirm_delete);
			
		}
	};
	
	/**
	 * Confirming a report closes the popup and hands the target (lastPosition) to handler case 6.
	 * That case is the single dispatch point for reply, report and delete.
	 */
	View.OnClickListener mOnReportClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			confirmDialog.dismiss();
			Message message = handler.obtainMessage();
			message.what = 6;
			message.arg1 = lastPosition;
			message.arg2 = TYPE_REPORT;
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Confirming a delete routes through handler case 6. There, a negative position deletes the
	 * post and any other value deletes that comment.
	 */
	View.OnClickListener mOnDeleteClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			confirmDialog.dismiss();
			Message message = handler.obtainMessage();
			message.what = 6;
			message.arg1 = lastPosition;
			message.arg2 = TYPE_DELETE;
			handler.sendMessage(message);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initViews creates the adapter and list, initPop builds the popups
		// the listeners use, and initIntent comes after both because it may start loads whose
		// callbacks touch mAdapter and the views. initLastValue runs last and fills the restored
		// draft into the input field.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ymtc_detail);

		// Images are cached in memory and on disk and scaled exactly to the target view. An empty
		// URI shows the image_empty drawable.
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				.build();

		initViews();
		initDialog();
		initPop();
		initIntent();
		initLastValue();
	}
	

	/**
	 * Restores an unsent draft that onDestroy saved. A successful createComment clears the saved
	 * text, so it is not restored again.
	 */
	private void initLastValue() {
		String body=UiConfig.getYmtcLastCommentBody();
		if(!TextUtils.isEmpty(body)){
			ymtc_detail_add_bottom_et.setText(body);
		}
		
	}

	/**
	 * Shown by createComment while a comment is sent. It cannot be cancelled by touch, so only
	 * handler messages 1, 2 and 5 or a back press close it.
	 */
	private void initDialog() {
		mProgressDialog = new ProgressDialog(YmtcDetailActivity.this);
		mProgressDialog.setMessage(getString(R.string.ymtc_ratinging));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void initPop() {
		// The popup covers the whole screen. Tapping the R.id.view area outside the menu closes
		// it.
		View popView = View.inflate(this, R.layout.ymtc_detail_report_pop, null);
		settingWindow = new PopupWindowCompact(popView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		settingWindow.setAnimationStyle(R.style.AddingTheme_Animation_BottomPopUpWindow);
		popView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingWindow.dismiss();
			}
		});
		
		TextView ymtc_settings_report_tv = (TextView) settingWindow.getContentView()
				.findViewById(R.id.ymtc_settings_report_tv);
		// Opens the confirm popup. Its title and positive action were set by whichever listener
		// opened this menu, so this entry serves both report and delete.
		ymtc_settings_report_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingWindow.dismiss();
				confirmDialog.showAtLocation(ymkk_detail_rl, Gravity.NO_GRAVITY, 0, 0);
			}
		});
		TextView ymtc_settings_comment_tv = (TextView) popView
				.findViewById(R.id.ymtc_settings_comment_tv);
		// Reply entry: sends message 6 with TYPE_REPLY for the current lastPosition. The handler
		// then opens the input field, with a hint for the comment being answered.
		ymtc_settings_comment_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingWindow.dismiss();
				Message message = handler.obtainMessage();
				message.what = 6;
				message.arg1 = lastPosition;
				message.arg2 = TYPE_REPLY;
				handler.sendMessage(message);
			}
		});
		TextView ymtc_settings_cancel_tv = (TextView) popView
				.findViewById(R.id.ymtc_settings_cancel_tv);
		ymtc_settings_cancel_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingWindow.dismiss();
			}
		});
		
		// Only the popup is built here. Its buttons have no listeners until one of the "more"
		// listeners wires them.
		View deleteView = View.inflate(this,
				R.layout.confirm_dialog, null);
		confirmDialog = new PopupWindowCompact(deleteView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		confirmDialog
				.setAnimationStyle(R.style.AddingTheme_Animation_ConfirmPopupWindow);
		

	}

	private void initViews() {
		// Every button on this screen shares one MyClickListener, which dispatches by view id.
		listener = new MyClickListener();
		ymkk_detail_rl = (RelativeLayout) findViewById(R.id.ymkk_detail_rl);

		findViewById(R.id.ymtc_detail_back_ib).setOnClickListener(listener);
		findViewById(R.id.ymtc_detail_right_ib).setOnClickListener(listener);
		ymtc_detail_add_bottom_send = (Button) findViewById(R.id.ymtc_detail_add_bottom_send);
		ymtc_detail_add_bottom_send.setOnClickListener(listener);
		ymtc_detail_add_bottom_cancel = (Button) findViewById(R.id.ymtc_detail_add_bottom_cancel);
		ymtc_detail_add_bottom_cancel.setOnClickListener(listener);
		ymtc_detail_writecomment_tv = (Button) findViewById(R.id.ymtc_detail_writecomment_tv);
		ymtc_detail_writecomment_tv.setOnClickListener(listener);
		ymtc_detail_add_bottom_et = (EditText) findViewById(R.id.ymtc_detail_add_bottom_et);

		mListView = (ListView) findViewById(R.id.ymtc_detail_listview);
		mAdapter = new YmtcDetailAdapter();
		mListView.setAdapter(mAdapter);
		findViewById(R.id.ymtc_detail_top_ly).setOnClickListener(listener);

		// Position 0 is the header. A comment row p reads commentDatas.get(p - 1).
		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Skips the header, an empty list, positions past the data and sentinel
				// placeholder rows. Only real comments toggle.
				if (position > 0 && commentDatas.size() > 0
						&& commentDatas.size() >= position
						&& commentDatas.get(position - 1).getPostId() != LZEMPTY_POSTID) {
					// Clicking a new row clears the previous row's flag and sets the new one.
					// Clicking the same row again flips it. Example: click 3, then 5, gives
					// {3:false, 5:true}; clicking 5 again gives {5:false}.
					if (lastClickId != position) {
						// lastClickId starts at -1, so the first click writes no key for it.
						if (lastClickId > 0) {
							lyMap.put(lastClickId, false);
						}
						lastClickId = position;
						lyMap.put(position, true);
					} else {
						// The key is present here because it was stored when lastClickId became
						// this position.
						boolean b = lyMap.get(position);
						if (b) {
							lyMap.put(position, false);
						} else {
							lyMap.put(position, true);
						}
					}
					mAdapter.notifyDataSetChanged();
				}

			}
		});
		

	}

	private void initIntent() {
		Intent intent = getIntent();
		// A missing "type" extra reads as 0, and then nothing loads and the default type stays.
		int typeI = intent.getIntExtra("type", 0);

		if (typeI != 0) {
			type = typeI;
			// From the timeline the whole post arrives as a parcel, so the comments can load at
			// once. index is kept to report back later.
			if (type == TYPE_FROM_TIMELINE) {
				data = intent.getParcelableExtra("data");
				index = intent.getIntExtra("index", 0);
				if (data != null) {
					postId = data.getPostId();
					getNewList();
				}
			} else if (type == TYPE_FROM_MESSAGE) {
				postId = intent.getLongExtra("postId", 0);
				if (postId != 0) {
					getValues(postId);
				} else {
					Log.d("sss", "postid===0");
				}
			}
		}
	}

	/**
	 * Runs on a new thread. It posts postId and the user's token to get_post and lets
	 * CommonUtil.handleYmtcResult classify the reply. A good reply reaches the main thread as
	 * message 3 with the raw text. The error types listed below become toast messages 11 to 13,
	 * and any other error type is dropped silently.
	 */
	private void getValues(final long postId) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				List<NameValuePair> listValues = new ArrayList<NameValuePair>();
				BasicNameValuePair postIdNameValuePair = new BasicNameValuePair(
						"postId", String.valueOf(postId));
				BasicNameValuePair oauthTokenNameValuePair = new BasicNameValuePair(
						"oauth_token", UserConfig.getUserData().getAddingToken());
				listValues.add(postIdNameValuePair);
				listValues.add(oauthTokenNameValuePair);

				String result = AdHttpUtils.httpPost(
						"https://api.service.example/lightforum/get_post", listValues,
						YmtcDetailActivity.this);

				YmtcResultData ymtcResultData = CommonUtil
						.handleYmtcResult(result,YmtcDetailActivity.this);
				if (!ymtcResultData.isError()) {
					// A reply without an error but lacking "postId" holds no post, so it is only
					// logged.
					if (result.contains("postId")) {
						Message message = handler.obtainMessage();
						message.what = 3;
						message.obj = result;
						handler.sendMessage(message);
						return;
					} else {
						Log.e("YmtcDetailActivity", "message_body_null");
						return;
					}
				} else {
					int error_code=ymtcResultData.getError_type();
					switch (error_code) {
					case 87513:
						handler.sendEmptyMessage(11);
						break;
					case 87517:
						handler.sendEmptyMessage(11);
						break;
					case 87514:
						handler.sendEmptyMessage(12);
						break;
					case 87516:
						handler.sendEmptyMessage(13);
						break;

					default:
						break;
					}
				}
			}
		});
		thread.start();

	}

	/**
	 * Main-thread handler. Background threads send it: 1 comment sent, 2 send failed, 3 post
	 * fetched, 5 generic error, 6 action dispatch, 7/8 report result, 11–13 load errors, 14 delete
	 * failed, 15 comment deleted, 16 post deleted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Updates the local copy of the post at once so the header count changes before
				// the reload finishes. comment_increment lets the timeline caller do the same.
				comment_increment++;
				data.setComments(data.getComments() + 1);
				data.setCommented(true);
				// The reload runs asynchronously, so the setSelection below scrolls within the
				// list already held.
				getNewList();
				ymtc_detail_add_bottom_send.setEnabled(true);
				ymtc_detail_add_bottom_cancel.setEnabled(true);
				mListView.setSelection(commentDatas.size() - 1);// 评论成功后跳到底部
				// Clears the reply hint and text, then switches the bottom bar back from the input
				// field to the write-comment button.
				ymtc_detail_add_bottom_et.setHint("");
				 ymtc_detail_add_bottom_et.setText("");
				ymtc_detail_writecomment_tv.setVisibility(View.VISIBLE);
				ymtc_detail_add_bottom_send.setVisibility(View.GONE);
				ymtc_detail_add_bottom_cancel.setVisibility(View.GONE);

				ymtc_detail_add_bottom_et.setVisibility(View.GONE);
				break;
			case 2:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
						getString(R.string.error_code_1));
				ymtc_detail_add_bottom_send.setEnabled(true);
				ymtc_detail_add_bottom_cancel.setEnabled(true);
				break;
			case 3:
				String result = (String) msg.obj;
				try {
					// The reply is a JSON array, and only its first element is read as the post.
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					long postId = Long.valueOf(jsonObject.optString("postId"));
					String body = jsonObject.optString("body");
					int praiseCount = Integer.valueOf(jsonObject
							.optString("praiseCount"));
					int commentCount = Integer.valueOf(jsonObject
							.optString("commentCount"));
					int uid = Integer.valueOf(jsonObject.optString("uid"));
					String cityName = jsonObject.optString("cityName");
					String createTime = jsonObject.optString("createTime");
					String deleteTime = jsonObject.optString("deleteTime");
					// Flags are ints on the wire: 0 maps to false and any other value to true;
					// e.g. "deleted":2 gives true.
					boolean deleted = (jsonObject.optInt("deleted") == 0) ? false : true;
					boolean isComment = (jsonObject.optInt("isComment") == 0) ? false
							: true;
					boolean isPraise = (jsonObject.optInt("isPraise") == 0) ? false
							: true;
					boolean isHot = (jsonObject.optInt("isHot") == 0) ? false
							: true;
					String imageUrl = jsonObject.optString("imageUrl");
					// This local type is the post's display type and shadows the field. The
					// screen's source type is not changed.
					int type = Integer.valueOf(jsonObject.optString("type"));
					boolean isRecommend = (jsonObject.optInt("isRecommend") == 0) ? false
							: true;
					String buttonName = jsonObject.optString("buttonName");

					// Replaces the post wholesale, then loads its comments, which also redraws the
					// header with the new data.
					data = new YmtcData(postId, uid, body, cityName, createTime,
							deleteTime, deleted, isComment, isPraise, isHot,
							praiseCount, commentCount, imageUrl, type, isRecommend,
							buttonName);
					getNewList();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			
			case 5:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				ymtc_detail_add_bottom_send.setEnabled(true);
				ymtc_detail_add_bottom_cancel.setEnabled(true);
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
						getString(R.string.error_code_3));
				break;
			case 6:
				mAdapter.notifyDataSetChanged();
				// arg1 is lastPosition: -1 for the post itself, otherwise an index into
				// commentDatas.
				int postion = msg.arg1;
				int type = msg.arg2;
				switch (type) {
				case YmtcDetailActivity.TYPE_REPLY:
					// Reply opens the input field. With a negative position it is a plain comment
					// on the post and comment_reply_id is left as it is.
					if (commentDatas.size() >= postion) {
						ymtc_detail_writecomment_tv.setVisibility(View.GONE);
						ymtc_detail_add_bottom_send.setVisibility(View.VISIBLE);
						ymtc_detail_add_bottom_cancel.setVisibility(View.VISIBLE);
						ymtc_detail_add_bottom_et.setVisibility(View.VISIBLE);
						if (postion < 0) {
						} else {
							// Remembers which comment the next send answers. The hint shows its
							// author: the post owner gets the fixed owner label, the user's own
							// comment gets a self suffix, and everyone else their nickname.
							comment_reply_id = commentDatas.get(postion)
									.getCommentId();
							if(data.getUuid()==commentDatas.get(postion).getUuid()){//楼主
								ymtc_detail_add_bottom_et.setHint("回复 楼主:");
							}else if(commentDatas.get(postion).isMyself()){//自己
								ymtc_detail_add_bottom_et.setHint("回复 "
										+ commentDatas.get(postion).getNickname()+"(自己):");
							}else{
								ymtc_detail_add_bottom_et.setHint("回复 "
										+ commentDatas.get(postion).getNickname()+":");
							}
							
						}

					}
					break;
				// Report: checks the network on the main thread, then posts postId, token and
				// commentId to report_message on a new thread.
				case YmtcDetailActivity.TYPE_REPORT:
					if (!NetWorkHelper
							.isNetworkConnected(YmtcDetailActivity.this)) {
						ToastUtils.showMyToastCenter(
								YmtcDetailActivity.this,
								getString(R.string.network_error));
						return;
					}
					Thread thread = new Thread(new Runnable() {

						public void run() {

							List<NameValuePair> listValues = new ArrayList<NameValuePair>();
							BasicNameValuePair postIdNameValuePair = new BasicNameValuePair(
									"postId", String.valueOf(data.getPostId()));
							BasicNameValuePair oauthTokenNameValuePair = new BasicNameValuePair(
									"oauth_token", UserConfig.getUserData()
											.getAddingToken());

							BasicNameValuePair commentIdNameValuePair = null;
							// When the post itself is reported, its postId is sent as the
							// commentId.
							if (postion < 0) {
								commentIdNameValuePair = new BasicNameValuePair(
										"commentId", String.valueOf(data
												.getPostId()));
							} else {
								commentIdNameValuePair = new BasicNameValuePair(
										"commentId",
										String.valueOf(commentDatas
												.get(postion).getCommentId()));
							}

							listValues.add(postIdNameValuePair);
							listValues.add(oauthTokenNameValuePair);
							listValues.add(commentIdNameValuePair);

							String result = AdHttpUtils
									.httpPost(
											"https://api.service.example/lightforum/report_message",
											listValues,YmtcDetailActivity.this);

							YmtcResultData ymtcResultData = CommonUtil
									.handleYmtcResult(result,YmtcDetailActivity.this);

							// A reply without an error that contains "result" counts as success
							// (message 8). Any other such reply, or one of the listed error types,
							// shows the failure toast (message 7).
							if (!ymtcResultData.isError()) {
								if (result.contains("result")) {
									handler.sendEmptyMessage(8);
								} else {
									handler.sendEmptyMessage(7);
								}
							} else {
								int error_code = ymtcResultData.getError_type();
								switch (error_code) {
								case 87513:
									handler.sendEmptyMessage(7);
									break;
								case 87517:
									handler.sendEmptyMessage(7);
									break;
								case 87514:
									handler.sendEmptyMessage(7);
									break;
								case 87516:
									handler.sendEmptyMessage(7);
									break;

								default:
									break;
								}
							}

						}
					});
					thread.start();
					break;
				// Delete: a negative position removes the whole post through delete_post. Any
				// other position removes that comment through delete_comment.
				case YmtcDetailActivity.TYPE_DELETE:
					if (!NetWorkHelper
							.isNetworkConnected(YmtcDetailActivity.this)) {
						ToastUtils.showMyToastCenter(
								YmtcDetailActivity.this,
								getString(R.string.network_error));
						return;
					}

					Thread thread2 = new Thread(new Runnable() {

						public void run() {

							List<NameValuePair> listValues = new ArrayList<NameValuePair>();
							BasicNameValuePair postIdNameValuePair = new BasicNameValuePair(
									"postId", String.valueOf(data.getPostId()));
							BasicNameValuePair oauthTokenNameValuePair = new BasicNameValuePair(
									"oauth_token", UserConfig.getUserData()
											.getAddingToken());

							BasicNameValuePair commentIdNameValuePair = null;
							if (postion < 0) {
								commentIdNameValuePair = new BasicNameValuePair(
										"commentId", String.valueOf(data
												.getPostId()));
								// Only postId and the token are sent for a post delete. Success
								// sends message 16, which closes the screen.
								listValues.add(postIdNameValuePair);
								listValues.add(oauthTokenNameValuePair);
								String url = "https://api.service.example/lightforum/delete_post";
								String result = AdHttpUtils
										.httpPost(url, listValues,YmtcDetailActivity.this);

								YmtcResultData ymtcResultData = CommonUtil
										.handleYmtcResult(result,YmtcDetailActivity.this);

								if (!ymtcResultData.isError()) {
									if (result.contains("result")) {
										handler.sendEmptyMessage(16);
									} else {
										handler.sendEmptyMessage(14);
										return;
									}
								} else {
									int error_code = ymtcResultData.getError_type();
									switch (error_code) {
									case 87513:
										handler.sendEmptyMessage(14);
										break;
									case 87517:
										handler.sendEmptyMessage(14);
										break;
									case 87514:
										handler.sendEmptyMessage(14);
										break;
									case 87516:
										handler.sendEmptyMessage(14);
										break;

									default:
										break;
									}
									
								}
							} else {
								// Comment delete sends token, postId and commentId. Success sends
								// message 15, which reloads the thread so the removed comment
								// disappears.
								commentIdNameValuePair = new BasicNameValuePair(
										"commentId",
										String.valueOf(commentDatas
												.get(postion).getCommentId()));
								listValues.add(oauthTokenNameValuePair);
								listValues.add(postIdNameValuePair);
								listValues.add(commentIdNameValuePair);
								String result = AdHttpUtils
										.httpPost(
												"https://api.service.example/lightforum/delete_comment",
												listValues,YmtcDetailActivity.this);

								YmtcResultData ymtcResultData = CommonUtil
										.handleYmtcResult(result,YmtcDetailActivity.this);

								if (!ymtcResultData.isError()) {
									if (result.contains("result")) {
										handler.sendEmptyMessage(15);
									} else {
										handler.sendEmptyMessage(14);
										return;
									}
								} else {
									int error_code = ymtcResultData.getError_type();
									switch (error_code) {
									case 87513:
										handler.sendEmptyMessage(14);
										break;
									case 87517:
										handler.sendEmptyMessage(14);
										break;
									case 87514:
										handler.sendEmptyMessage(14);
										break;
									case 87516:
										handler.sendEmptyMessage(14);
										break;

									default:
										break;
									}
								}
							}

						}
					});
					thread2.start();
					break;

				default:
					break;
				}

				break;
			

			case 7:
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
						getString(R.string.error_code_4));
				break;
			case 8:
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
						getString(R.string.report_success));
				break;
			case 11:
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this.getApplicationContext(), getString(R.string.error_code_0));
				 break;
			case 12:
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this.getApplicationContext(), getString(R.string.error_code_1));
				break;
			case 13:
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this.getApplicationContext(), getString(R.string.error_code_1));
				 break;
			case 14:
				 ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
						 getString(R.string.error_code_delete_fail));
				 break;
			case 15:
				// Reloads after a comment was deleted, so the list and the header count come from
				// the server.
				getNewList();
				break;
			case 16:
				// The launching intent is reused as the result carrier, with index added. The
				// caller gets YMTC_RESULT_CODE_REMOVED and can drop that row before this screen
				// finishes.
				Intent intent = getIntent();
				intent.putExtra("index", index);
				YmtcDetailActivity.this.setResult(YmtcMainFragment.YMTC_RESULT_CODE_REMOVED, intent);
				YmtcDetailActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Adapter position of the last item-clicked comment row, -1 before any click. Read only by the
	 * item click toggle.
	 */
	private int lastClickId = -1;
	/**
	 * Set from the parcel or from the intent. share() builds its link from it and refuses while it
	 * is 0.
	 */
	private long postId = 0;

	/**
	 * Row layout: position 0 is the post header bound to data, and positions 1..n are comments.
	 * While isLoading is true there are exactly two rows, the header and a filler showing
	 * progress.
	 */
	public class YmtcDetailAdapter extends BaseAdapter {
		/**
		 * The holders are fields, so the first switch in getView sets the one for this row and the
		 * second switch binds through it in the same call.
		 */
		YmtcDetailBodyViewHolder bodyViewHolder = null;
		YmtcDetailViewHolder detailViewHolder = null;
		YmtcDetailLoadingViewHolder detailLoadingViewHolder = null;
		private int titleHeight;
		private LayoutInflater inflater = LayoutInflater
				.from(YmtcDetailActivity.this);

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {

			// Position 0 is always the header, and while loading every other position is the
			// loading row.
			if (position == 0) {
				return TYPE_TITLE;
			} else if (isLoading) {// 加载更多中
				return TYPE_LOADING;
			} else {
				return TYPE_NORMAL;
			}

		}

		@Override
		public int getCount() {
			// Examples: loading gives 2, no comments gives 1 (header only), 5 comments gives 6.
			if (isLoading) {
				return 2;
			} else if (commentDatas.isEmpty()) {
				return 1;
			} else {
				return commentDatas.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			// The header, the loading row and the empty case all return the post. Comment rows
			// return commentDatas.get(position - 1).
			if (commentDatas.isEmpty()) {
				return data;
			} else if (position == 0) {
				return data;
			} else if (isLoading) {
				return data;
			} else {
				return commentDatas.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			// Ids are object hash codes. Nothing here depends on them staying the same between
			// reloads.
			if (commentDatas.isEmpty()) {
				return data.hashCode();
			} else {
				if (position == 0) {
					return data.hashCode();
				} else if (isLoading) {
					return data.hashCode();
				} else {
					return commentDatas.get(position - 1).hashCode();
				}
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// First pass: inflate or recycle the layout for this row's type. ListView hands back
			// only convertViews of the same type, so the getTag cast matches.
			switch (getItemViewType(position)) {
			case TYPE_TITLE:
				if (convertView == null) {
					convertView = View.inflate(YmtcDetailActivity.this,
							R.layout.ymtc_list_listitem, null);

					bodyViewHolder = new YmtcDetailBodyViewHolder();
					bodyViewHolder.ymtc_content_tv = (TextView) convertView
							.findViewById(R.id.ymtc_content_tv);
					bodyViewHolder.ymtc_city_tv = (TextView) convertView
							.findViewById(R.id.ymtc_city_tv);
					bodyViewHolder.ymtc_comments_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comments_tv);
					bodyViewHolder.ymtc_ratings_tv = (TextView) convertView
							.findViewById(R.id.ymtc_ratings_tv);
					bodyViewHolder.ymtc_comments_ly = (LinearLayout) convertView
							.findViewById(R.id.ymtc_comments_ly);
					bodyViewHolder.ymtc_ratings_ly = (LinearLayout) convertView
							.findViewById(R.id.ymtc_ratings_ly);
					bodyViewHolder.ymtc_comments_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_comments_iv);
					bodyViewHolder.ymtc_ratings_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_ratings_iv);
					bodyViewHolder.ymtc_gv = (MultiGridView) convertView
							.findViewById(R.id.ymtc_gv);
					bodyViewHolder.ymtc_content_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_content_iv);
					bodyViewHolder.ymtc_center_rl = (RelativeLayout) convertView
							.findViewById(R.id.ymtc_center_rl);
					bodyViewHolder.ymtc_more_set_iv = (ImageView) convertView.findViewById(R.id.ymtc_more_set_iv);
					convertView.setTag(bodyViewHolder);

				} else {
					bodyViewHolder = (YmtcDetailBodyViewHolder) convertView
							.getTag();
				}
				break;
			case TYPE_NORMAL:
				if (convertView == null) {
					convertView = View.inflate(YmtcDetailActivity.this,
							R.layout.ymtc_comment_listitem, null);

					detailViewHolder = new YmtcDetailViewHolder();
					detailViewHolder.ymtc_comment_listitem_nickname_f_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_nickname_f_tv);
					detailViewHolder.ymtc_comment_listitem_nickname_c_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_nickname_c_tv);
					detailViewHolder.ymtc_comment_listitem_nickname_b_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_nickname_b_tv);
					detailViewHolder.ymtc_comment_listitem_content_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_content_tv);
					detailViewHolder.ymtc_comment_listitem_time_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_time_tv);
					detailViewHolder.ymtc_comment_listitem_ratings_tv = (TextView) convertView
							.findViewById(R.id.ymtc_comment_listitem_ratings_tv);
					detailViewHolder.ymtc_comment_listitem_ratings_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_comment_listitem_ratings_iv);
					detailViewHolder.ymtc_comment_listitem_report_iv = (ImageView) convertView
							.findViewById(R.id.ymtc_comment_listitem_report_iv);
					detailViewHolder.ymtc_comment_listitem_ratings_ly = (LinearLayout) convertView
							.findViewById(R.id.ymtc_comment_listitem_ratings_ly);
					
					convertView.setTag(detailViewHolder);

				} else {
					detailViewHolder = (YmtcDetailViewHolder) convertView
							.getTag();
				}
				break;
			case TYPE_LOADING:
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.ymtc_detail_loading_view, parent, false);

					detailLoadingViewHolder = new YmtcDetailLoadingViewHolder();
					detailLoadingViewHolder.ymtc_detail_loading_view_rl = (RelativeLayout) convertView
							.findViewById(R.id.ymtc_detail_loading_view_rl);
					convertView.setTag(detailLoadingViewHolder);

				} else {
					detailLoadingViewHolder = (YmtcDetailLoadingViewHolder) convertView
							.getTag();
				}
				break;
			default:
				break;
			}
			// Second pass: bind the row's data into the holder chosen above.
			switch (getItemViewType(position)) {
			case TYPE_TITLE:
				if (data != null) {
					titleHeight=convertView.getHeight();
					// Display type of the post: 0 is text with a picture grid, 1 is a single large
					// image from the first URL of a JSON array plus counters, 2 is an image only,
					// with the picture string used as one URI. Any other type binds nothing, so
					// recycled content would stay.
					switch (data.getType()) {
					case 0:
						bodyViewHolder.ymtc_content_tv.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_content_iv.setVisibility(View.GONE);
						bodyViewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_gv.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_content_tv.setText(data.getContent());
						bodyViewHolder.ymtc_city_tv.setText(data.getCity());
						bodyViewHolder.ymtc_comments_tv.setText(String
								.valueOf(data.getComments()));
						bodyViewHolder.ymtc_ratings_tv.setText(String
								.valueOf(data.getRatings()));
						if (data.isCommented()) {
							bodyViewHolder.ymtc_comments_iv
									.setImageResource(R.drawable.ymtc_has_comment_iv);
						} else {
							bodyViewHolder.ymtc_comments_iv
									.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
						}
						if (data.isRatinged()) {
							bodyViewHolder.ymtc_ratings_iv
									.setImageResource(R.drawable.ymtc_has_rating_iv);
						} else {
							bodyViewHolder.ymtc_ratings_iv
									.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
						}
						// Tapping the comment counter is accepted but does nothing.
						bodyViewHolder.ymtc_comments_ly
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
									}
								});
						// Tapping the rating counter toggles the post's rating through
						// rating(View, YmtcData).
						bodyViewHolder.ymtc_ratings_ly
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										rating(v, data);
									}
								});
						String picUrls = data.getPicUrls();

						// An empty string or "[]" means there are no pictures, so the text keeps
						// at least three lines to give the header some height; with pictures one
						// line is enough.
						if (!TextUtils.isEmpty(picUrls)
								&& !picUrls.equalsIgnoreCase("[]")) {
							bodyViewHolder.ymtc_content_tv.setMinLines(1);
						} else {
							bodyViewHolder.ymtc_content_tv.setMinLines(3);
						}
						// The grid gets a fresh adapter on every bind, which parses the picture
						// JSON again.
						bodyViewHolder.ymtc_gv.setAdapter(new GridAdapter(
								picUrls));
						bodyViewHolder.ymtc_gv
								.setOnItemClickListener(new OnItemClickListener() {

									public void onItemClick(AdapterView<?> parent,
											View view, int p, long id) {
										// Opens the photo viewer at the tapped cell p with the
										// whole URL list. The 580914 type extra is passed as it
										// stands.
										Intent intent = new Intent(
												YmtcDetailActivity.this,
												YmtcPhotoActivity.class);
										intent.putExtra("type", 580914);
										intent.putExtra("ID", p);
										intent.putExtra("urls", data.getPicUrls());
										startActivity(intent);
									}
								});
						// Own post (its uid equals the stored user id) opens the delete menu;
						// anyone else's opens the report menu.
						if(data.getUuid()==UiConfig.getYmtcUUID()){
							bodyViewHolder.ymtc_more_set_iv.setOnClickListener(mOnYmtcMoreMineClickListner);
						}else{
							bodyViewHolder.ymtc_more_set_iv.setOnClickListener(mOnYmtcMoreOthersClickListner);
						}

						break;
					case 1:
						bodyViewHolder.ymtc_content_tv.setVisibility(View.GONE);
						bodyViewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_gv.setVisibility(View.GONE);
						try {
							// Only the first URL of the array is shown. A malformed array is
							// logged and the image view keeps what it had.
							JSONArray jsonArray = new JSONArray(data.getPicUrls());
							imageLoader.displayImage((String) jsonArray.get(0),
									bodyViewHolder.ymtc_content_iv, options,
									animateFirstListener);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						bodyViewHolder.ymtc_content_tv.setText(data.getContent());
						bodyViewHolder.ymtc_city_tv
								.setText(getString(R.string.ymtc_from_ymtc));
						bodyViewHolder.ymtc_comments_tv.setText(String
								.valueOf(data.getComments()));
						bodyViewHolder.ymtc_ratings_tv.setText(String
								.valueOf(data.getRatings()));
						if (data.isCommented()) {
							bodyViewHolder.ymtc_comments_iv
									.setImageResource(R.drawable.ymtc_has_comment_iv);
						} else {
							bodyViewHolder.ymtc_comments_iv
									.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
						}
						if (data.isRatinged()) {
							bodyViewHolder.ymtc_ratings_iv
									.setImageResource(R.drawable.ymtc_has_rating_iv);
						} else {
							bodyViewHolder.ymtc_ratings_iv
									.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
						}
						bodyViewHolder.ymtc_comments_ly
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
									}
								});
						bodyViewHolder.ymtc_ratings_ly
								.setOnClickListener(new OnClickListener() {

									public void onClick(View v) {
										rating(v, data);
									}
								});
						bodyViewHolder.ymtc_more_set_iv.setVisibility(View.GONE);
						if(data.getUuid()==UiConfig.getYmtcUUID()){
							bodyViewHolder.ymtc_more_set_iv.setOnClickListener(mOnYmtcMoreMineClickListner);
						}else{
							bodyViewHolder.ymtc_more_set_iv.setOnClickListener(mOnYmtcMoreOthersClickListner);
						}

						break;
					case 2:
						bodyViewHolder.ymtc_content_tv.setVisibility(View.GONE);
						bodyViewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
						bodyViewHolder.ymtc_center_rl.setVisibility(View.GONE);
						bodyViewHolder.ymtc_gv.setVisibility(View.GONE);
						// For type 2 the picture string is passed straight through as one image
						// URI, not parsed as JSON.
						imageLoader.displayImage(data.getPicUrls(),
								bodyViewHolder.ymtc_content_iv, options,
								animateFirstListener);
						break;

					default:
						break;
					}
				}
				break;
			case TYPE_NORMAL:
				// The key is seeded with false the first time a row is bound, so the item click
				// toggle finds a value.
				if (!lyMap.containsKey(position)) {
					lyMap.put(position, false);
				}
				// Placeholder row: shows only its text. INVISIBLE keeps the name, time and rating
				// space in place, while GONE collapses the reply-target views.
				if (commentDatas.get(position - 1).getPostId() == LZEMPTY_POSTID) {
					detailViewHolder.ymtc_comment_listitem_content_tv
							.setText(commentDatas.get(position - 1).getContent());
					detailViewHolder.ymtc_comment_listitem_nickname_f_tv
					.setVisibility(View.INVISIBLE);
					detailViewHolder.ymtc_comment_listitem_nickname_c_tv
							.setVisibility(View.GONE);
					detailViewHolder.ymtc_comment_listitem_nickname_b_tv
					.setVisibility(View.GONE);
					detailViewHolder.ymtc_comment_listitem_time_tv
					.setVisibility(View.INVISIBLE);
					detailViewHolder.ymtc_comment_listitem_ratings_ly
					.setVisibility(View.INVISIBLE);

					
				} else {
					// A recycled view may have been a placeholder row, so the views hidden there
					// are made visible again.
					detailViewHolder.ymtc_comment_listitem_nickname_f_tv
					.setVisibility(View.VISIBLE);
					detailViewHolder.ymtc_comment_listitem_time_tv
					.setVisibility(View.VISIBLE);
					detailViewHolder.ymtc_comment_listitem_ratings_ly
					.setVisibility(View.VISIBLE);
					detailViewHolder.ymtc_comment_listitem_content_tv
					.setText(commentDatas.get(position - 1)
							.getContent());
					
					// The time text depends on the list index as well as the create time.
					String c_time = CommonUtil.getYmtcTime(position - 1,
							commentDatas.get(position - 1)
									.getCreateTime());
					String nick_name = commentDatas.get(position - 1)
							.getNickname();
					String commentedName = commentDatas.get(position - 1)
							.getCommentedName();
					
					// Author label: the post owner gets a fixed label in yellow. The user's own
					// comment gets the nickname with a self suffix in red, and others their
					// nickname in red.
					if(data.getUuid() == commentDatas.get(position-1).getUuid()){//是楼主
						detailViewHolder.ymtc_comment_listitem_nickname_f_tv
						.setTextColor(Color.parseColor("#FECE47"));
						detailViewHolder.ymtc_comment_listitem_nickname_f_tv
								.setText("楼主");
					}else {
						if(commentDatas.get(position-1).isMyself()){//是自己
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
									.setText(nick_name+"(自己)");
						}else {
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_f_tv
									.setText(commentDatas.get(position-1).getNickname());
						}
					}
					// A non-empty commentedName means this comment answers another one, so the two
					// reply-target views are shown. The target label follows the same
					// owner/self/other rule, comparing the target uid with the post owner and then
					// with this comment's author.
					if(!TextUtils.isEmpty(commentedName)){
						detailViewHolder.ymtc_comment_listitem_nickname_c_tv
						.setVisibility(View.VISIBLE);
						detailViewHolder.ymtc_comment_listitem_nickname_b_tv
						.setVisibility(View.VISIBLE);
						if(commentDatas.get(position-1).getCommentedUid()==data.getUuid()){
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setTextColor(Color.parseColor("#FECE47"));
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
									.setText("楼主");
						}else if(commentDatas.get(position-1).getCommentedUid()==commentDatas.get(position-1).getUuid()){
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
									.setText(nick_name+"(自己)");
						}else{
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
							.setTextColor(Color.RED);
							detailViewHolder.ymtc_comment_listitem_nickname_b_tv
									.setText(commentedName);
						}
					}else{
						detailViewHolder.ymtc_comment_listitem_nickname_c_tv
						.setVisibility(View.GONE);
						detailViewHolder.ymtc_comment_listitem_nickname_b_tv
						.setVisibility(View.GONE);
					}
					
					detailViewHolder.ymtc_comment_listitem_time_tv
							.setText(c_time);
					detailViewHolder.ymtc_comment_listitem_ratings_tv
							.setText(String.valueOf(commentDatas.get(
									position - 1).getRatings()));
					if (commentDatas.get(position - 1).isMyselfRatinged()) {
						detailViewHolder.ymtc_comment_listitem_ratings_iv
								.setImageResource(R.drawable.ymtc_has_rating_iv);
					} else {
						detailViewHolder.ymtc_comment_listitem_ratings_iv
								.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
					}
					// position is final and captured, so the listener rates the comment that was
					// bound here even after the view is reused.
					detailViewHolder.ymtc_comment_listitem_ratings_ly.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							rating(v, commentDatas.get(position - 1));
						}
					});
					// Three-dot icon: lastPosition becomes this comment's commentDatas index, so
					// the menu's reply, report or delete acts on it. Own comments get delete;
					// others get report.
					detailViewHolder.ymtc_comment_listitem_report_iv.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							// 点击三个小点
							lyMap.put(position, false);
							 lastPosition=position-1;
							 TextView ymtc_settings_report_tv=(TextView)settingWindow.getContentView().findViewById(R.id.ymtc_settings_report_tv);
							 View confirmDialogView = confirmDialog.getContentView();
							 TextView confirmTitle = (TextView) confirmDialogView.findViewById(R.id.dialog_content_title);
							 Button confirmPositiveButton=(Button) confirmDialogView.findViewById(R.id.btn_positive);
							 Button confirmNagativeButton=(Button) confirmDialogView.findViewById(R.id.btn_nagative);
							 confirmNagativeButton.setOnClickListener(new View.OnClickListener() {
								    public void onClick(View v) {
								     if (confirmDialog.isShowing()) {
								      confirmDialog.dismiss();
								     }
								    }
								   });
							 if(commentDatas.get(lastPosition).isMyself()){//如果是自己
								 ymtc_settings_report_tv.setText(R.string.ymtc_settings_delete);
								 confirmPositiveButton.setOnClickListener(mOnDeleteClickListener);
								 confirmTitle.setText(R.string.confirm_delete);
							 }else{
								 ymtc_settings_report_tv.setText(R.string.ymtc_settings_report);
								 confirmPositiveButton.setOnClickListener(mOnReportClickListener);
								 confirmTitle.setText(R.string.confirm_report);
							 }
							 settingWindow.showAtLocation(ymkk_detail_rl, Gravity.NO_GRAVITY, 0, 0);
						}
					});
				}
				break;
			
			// Stretches the loading row to fill the list below the header. Example: a 1600 px list
			// with a 600 px header gives a 1000 px loading row. Before layout (no child yet) or
			// when the result is ≤ 0, the inflated height is kept.
			case TYPE_LOADING:
				int totleHeight = mListView.getHeight();
				View view = mListView.getChildAt(0);
				if(view!=null){
					int titleHeight=view.getHeight();
					int loadingHeight=totleHeight-titleHeight;
					if(loadingHeight>0){
						detailLoadingViewHolder.ymtc_detail_loading_view_rl.getLayoutParams().height=loadingHeight;
					}
				}
				break;
			default:
				break;
			}

			return convertView;
		}

	}

	/**
	 * Holds the loading row's container so its height can be set in getView.
	 */
	private class YmtcDetailLoadingViewHolder {
		RelativeLayout ymtc_detail_loading_view_rl;
	}
	
	/**
	 * Views of the post header row, looked up once per inflated header.
	 */
	private class YmtcDetailBodyViewHolder {

		TextView ymtc_content_tv, ymtc_city_tv, ymtc_comments_tv,
				ymtc_ratings_tv;
		LinearLayout ymtc_comments_ly, ymtc_ratings_ly;
		ImageView ymtc_comments_iv;
		ImageView ymtc_ratings_iv;
		MultiGridView ymtc_gv;
		ImageView ymtc_content_iv;
		RelativeLayout ymtc_center_rl;
		ImageView ymtc_more_set_iv;

	}

	/**
	 * Views of one comment row. The f view is the author, the b view is the reply target, and the
	 * c view is shown and hidden together with b.
	 */
	public class YmtcDetailViewHolder {

		TextView ymtc_comment_listitem_time_tv,
				ymtc_comment_listitem_nickname_f_tv,
				ymtc_comment_listitem_nickname_c_tv,
				ymtc_comment_listitem_nickname_b_tv, ymtc_comment_listitem_content_tv,
				ymtc_comment_listitem_ratings_tv;
		ImageView ymtc_comment_listitem_ratings_iv,ymtc_comment_listitem_report_iv;
		LinearLayout ymtc_comment_listitem_ratings_ly;

	}

	/**
	 * ymtc详情页首部点赞
	 * 
	 * @param v
	 * @param ymtcData
	 */
	private void rating(final View v, final YmtcData ymtcData) {
		// Optimistic toggle of the post's rating. The flag and count change at once and
		// rating_increment follows. The task gets the previous state. If it reports failure, every
		// change is undone. Example: 10 ratings, not rated → 11 and +1; on failure → back to 10
		// and 0.
		List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		BasicNameValuePair oauthTokenNameValuePair = new BasicNameValuePair(
				"oauth_token", UserConfig.getUserData().getAddingToken());
		BasicNameValuePair postIdNameValuePair = new BasicNameValuePair("postId",
				String.valueOf(ymtcData.getPostId()));
		listValues.add(oauthTokenNameValuePair);
		listValues.add(postIdNameValuePair);
		// The tapped view stays disabled until the task finishes, so a second tap cannot start an
		// overlapping toggle.
		v.setEnabled(false);
		final boolean isRatinged = ymtcData.isRatinged();
		if (ymtcData.isRatinged()) {//首部
			ymtcData.setRatinged(false);
			ymtcData.setRatings(ymtcData.getRatings() - 1);
			rating_increment--;
			mAdapter.notifyDataSetChanged();
		} else {
			ymtcData.setRatinged(true);
			ymtcData.setRatings(ymtcData.getRatings() + 1);
			rating_increment++;
			mAdapter.notifyDataSetChanged();
		}
		final YmtcRatingAsyncTask task = new YmtcRatingAsyncTask(isRatinged,
				listValues, this) {
			@Override
			protected void onPostExecute(Boolean result) {
				v.setEnabled(true);
				if (!result) {
					if (isRatinged) {
						ymtcData.setRatinged(true);
						ymtcData.setRatings(ymtcData.getRatings() + 1);
						rating_increment++;
						mAdapter.notifyDataSetChanged();
					} else {
						ymtcData.setRatinged(false);
						ymtcData.setRatings(ymtcData.getRatings() - 1);
						rating_increment--;
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		task.execute();
	}
	
	/**
	 * ymtc详情页评论点赞
	 * 
	 * @param v
	 * @param ymtcData
	 */
	private void rating(final View v, final YmtcCommentData ymtcData) {
		// Same optimistic toggle for one comment's rating, sending the post's id and the comment's
		// id. rating_increment is left alone because it tracks only the post.
		List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		BasicNameValuePair oauthTokenNameValuePair = new BasicNameValuePair(
				"oauth_token", UserConfig.getUserData().getAddingToken());
		BasicNameValuePair postIdNameValuePair = new BasicNameValuePair("postId",
				String.valueOf(data.getPostId()));
		BasicNameValuePair commentIdNameValuePair = new BasicNameValuePair("commentId",
				String.valueOf(ymtcData.getCommentId()));
		listValues.add(oauthTokenNameValuePair);
		listValues.add(postIdNameValuePair);
		listValues.add(commentIdNameValuePair);
		v.setEnabled(false);
		final boolean isRatinged = ymtcData.isMyselfRatinged();
		if (ymtcData.isMyselfRatinged()) {
			ymtcData.setMyselfRatinged(false);
			ymtcData.setRatings(ymtcData.getRatings() - 1);
			mAdapter.notifyDataSetChanged();
		} else {
			ymtcData.setMyselfRatinged(true);
			ymtcData.setRatings(ymtcData.getRatings() + 1);
			mAdapter.notifyDataSetChanged();
		}
		final YmtcRatingAsyncTask task = new YmtcRatingAsyncTask(isRatinged,
				listValues, this) {
			@Override
			protected void onPostExecute(Boolean result) {
				v.setEnabled(true);
				if (!result) {
					if (isRatinged) {
						ymtcData.setMyselfRatinged(true);
						ymtcData.setRatings(ymtcData.getRatings() + 1);
						mAdapter.notifyDataSetChanged();
					} else {
						ymtcData.setMyselfRatinged(false);
						ymtcData.setRatings(ymtcData.getRatings() - 1);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		task.execute();
	}

	/**
	 * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
	 * them. Example: 3 rows of 100 px with 2 px dividers give 304 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {// 动态设置ListView的高度

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes an UNSPECIFIED MeasureSpec, so each row reports the height it
			// wants.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		// A back press while a comment is sending only closes the progress dialog.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		} else {
			if (type == TYPE_FROM_TIMELINE) {
				// The timeline caller gets NORMAL when nothing changed. Otherwise it gets REFRESH
				// with both increments and the row index.
				if (rating_increment == 0 && comment_increment == 0) {
					setResult(YmtcMainFragment.YMTC_RESULT_CODE_NORMAL);
				} else {
					Intent intent = getIntent();
					intent.putExtra("rating_increment", rating_increment);
					intent.putExtra("comment_increment", comment_increment);
					intent.putExtra("index", index);
					setResult(YmtcMainFragment.YMTC_RESULT_CODE_REFRESH, intent);
				}
				super.onBackPressed();
			}else{
				super.onBackPressed();
				finish();
			}

		}
	}

	private void share() {
		if (NetWorkHelper.isNetworkConnected(YmtcDetailActivity.this)) {
			// A link needs a known postId. The post's text goes along as the share title.
			if ((postId != 0) && (data != null)) {
				Intent mIntent = new Intent();
				mIntent.putExtra("url", shareUrl + String.valueOf(postId));
				mIntent.putExtra("title", data.getContent());
				mIntent.setClass(getApplicationContext(), YmtcShareActivity.class);
				startActivity(mIntent);
			} else {
				Log.e("YmtcDetailActivity", " postId==0");
			}
		} else {
			ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
					getString(R.string.network_error));
		}
	}

	// ---------------------------------------comment----------------------------------------------

	private void createComment() {

		if (!NetWorkHelper.isNetworkConnected(this)) {
			ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
					getString(R.string.network_error));
			return;
		}

		String comment_contentString = ymtc_detail_add_bottom_et.getEditableText()
				.toString();
		if (TextUtils.isEmpty(comment_contentString)) {
			ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
					getString(R.string.ymtc_comment_empty));
			return;
		} else if (comment_contentString.getBytes().length > 300) {
			ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
					getString(R.string.ymtc_comment_toolong));
			return;
		} else {
			// Both buttons stay disabled and the progress dialog stays up until message 1, 2 or 5
			// restores them.
			ymtc_detail_add_bottom_send.setEnabled(false);
			ymtc_detail_add_bottom_cancel.setEnabled(false);

			mProgressDialog.show();
			hideInput();

			// A final copy, so the background thread sends exactly the text checked above.
			final String commentC = comment_contentString;
			Thread thread = new Thread(new Runnable() {

				public void run() {

					List<NameValuePair> listValues = new ArrayList<NameValuePair>();
					BasicNameValuePair postIdNameValuePair = new BasicNameValuePair(
							"postId", String.valueOf(data.getPostId()));
					BasicNameValuePair oauthTokenNameValuePair = new BasicNameValuePair(
							"oauth_token", UserConfig.getUserData()
									.getAddingToken());
					BasicNameValuePair commentBodyNameValuePair = new BasicNameValuePair(
							"commentbody", commentC);
					listValues.add(postIdNameValuePair);
					listValues.add(oauthTokenNameValuePair);
					listValues.add(commentBodyNameValuePair);
					// comment_reply_id is read on the background thread, so a reply target chosen
					// before the send goes with it.
					if (comment_reply_id >= 0) {
						listValues
								.add(new BasicNameValuePair("commentId",
										String.valueOf(comment_reply_id)));
					}
					String result = AdHttpUtils
							.httpPost(
									"https://api.service.example/lightforum/v2/create_comment",
									listValues,YmtcDetailActivity.this);

					YmtcResultData ymtcResultData = CommonUtil
							.handleYmtcResult(result,YmtcDetailActivity.this);
					// Success forgets the reply target and the saved draft before telling the main
					// thread. The listed error types send message 2, and any other error type
					// sends nothing.
					if (!ymtcResultData.isError()) {
						comment_reply_id = -1;
						UiConfig.setYmtcLastCommentBody("");
						handler.sendEmptyMessage(1);
					} else {
						int error_code=ymtcResultData.getError_type();
						switch (error_code) {
						case 87513:
							handler.sendEmptyMessage(2);
							break;
						case 87517:
							handler.sendEmptyMessage(2);
							break;
						case 87514:
							handler.sendEmptyMessage(2);
							break;
						case 87516:
							handler.sendEmptyMessage(2);
							break;

						default:
							break;
						}
					}
				}
			});
			thread.start();
		}
	}

	/**
	 * Hides the keyboard using the window token of whatever view has focus.
	 */
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// --------------------------------------refresh--------------------------------------------
	private GetNewListAsyncTask newListAsyncTask;

	/**
	 * A RUNNING task is cancelled first. A cancelled AsyncTask calls onCancelled instead of
	 * onPostExecute, so only the newest load updates the list.
	 */
	private void getNewList() {
		if (newListAsyncTask != null
				&& newListAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			newListAsyncTask.cancel(true);
			newListAsyncTask = null;
		}
		newListAsyncTask = new GetNewListAsyncTask(this);
		newListAsyncTask.execute();
	}

	/**
	 * Loads the whole comment thread. It builds its own HttpClient because it needs a response
	 * header that carries the total comment count.
	 */
	class GetNewListAsyncTask extends AsyncTask<Void, Void, String> {

		private Context taskContext;
		/**
		 * Holds the raw value of the X-AD-PostCommentCount header. It stays empty when the header
		 * is absent.
		 */
		private String commentCount="";

		private GetNewListAsyncTask(Context context) {
			// The application context outlives this activity and is what onPostExecute hands to
			// the result handler.
			this.taskContext = context.getApplicationContext();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!NetWorkHelper.isNetworkConnected(YmtcDetailActivity.this)) {
				cancel(true);
				ToastUtils.showMyToastCenter(YmtcDetailActivity.this,
						getString(R.string.network_error));
				// A cancelled task never reaches onPostExecute: no loading row.
				return;
			}
			// The adapter switches to header plus loading row until onPostExecute clears this
			// flag.
			isLoading = true;
			mAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Void... params) {

			List<NameValuePair> listValues = new ArrayList<NameValuePair>();
			BasicNameValuePair postIdNameValuePair = new BasicNameValuePair(
					"postId", String.valueOf(data.getPostId()));
			BasicNameValuePair oauthTokenNameValuePair = new BasicNameValuePair(
					"oauth_token", UserConfig.getUserData().getAddingToken());
			BasicNameValuePair startNameValuePair = new BasicNameValuePair(
					"start", String.valueOf(startSize));
			// Sends size, start, postId and token as a UTF-8 form.
			listValues.add(new BasicNameValuePair("size", String
					.valueOf(pageSize)));
			listValues.add(startNameValuePair);
			listValues.add(postIdNameValuePair);
			listValues.add(oauthTokenNameValuePair);
			String result = null;
			// The user agent is an app token, then "/" with the version name and a space, then
			// "Android/" with the OS release. If the version lookup throws, the version part is
			// left out.
			StringBuilder userAgentStrBuilder = new StringBuilder();
			userAgentStrBuilder.append("PregnantAssistant");
			try {
				PackageManager packageManager = getPackageManager();
				String version = packageManager.getPackageInfo(
						getPackageName(), 0).versionName;
				userAgentStrBuilder.append("/").append(version).append(" ");
			} catch (Exception e) {
				e.printStackTrace();
			}
			userAgentStrBuilder.append("Android/").append(Build.VERSION.RELEASE);
			String userAgent = userAgentStrBuilder.toString();

			try {
				HttpPost httpPost = new HttpPost(
						"https://api.service.example/lightforum/get_comment");
				// Adds a Cookie header carrying the device id when TelephonyManager returns a
				// non-empty one.
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();
				if (!TextUtils.isEmpty(imei)) {
					StringBuilder cookieBuilder = new StringBuilder();
					cookieBuilder.append("imei=").append(imei);
					String cookiekey = "Cookie";
					String cookievalue = cookieBuilder.toString();
					httpPost.addHeader(cookiekey, cookievalue);
				}
				HttpParams httpParams = new BasicHttpParams();
				HttpProtocolParams.setUserAgent(httpParams, userAgent);
				httpPost.setEntity(new UrlEncodedFormEntity(listValues, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpResponse response = httpClient.execute(httpPost);
				 // Only a 200 reply yields a body. Any other status, or an exception below,
				 // returns null.
				 if ((response != null)
				 && (response.getStatusLine().getStatusCode() == 200)) {
					 Header[] headers=response.getHeaders("X-AD-PostCommentCount");
					 if(headers!=null&&headers.length!=0){
						 for(int i=0;i<headers.length;i++){
							 Header header=headers[i];
							 // HttpClient exposes header values as ISO-8859-1 characters, so they
							 // are turned back into bytes and decoded as UTF-8. With several such
							 // headers the last one wins.
							 commentCount=new String(header.getValue().getBytes("ISO-8859-1"), "utf8");
						 }
					 }
					 result = EntityUtils.toString(response.getEntity(),"UTF-8");
				 }
				// Each load creates its own client, and shutting down its connection manager
				// releases the connections.
				httpClient.getConnectionManager().shutdown();

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so the adapter shows the full comment rows again.
			isLoading = false;
			mAdapter.notifyDataSetChanged();
			YmtcResultData ymtcResultData = CommonUtil
					.handleYmtcResult(result,taskContext);

			if (!ymtcResultData.isError()) {
				try {
					// Fresh lists, so a reload replaces the previous thread instead of adding to
					// it. An empty array leaves both empty.
					allDatas = new ArrayList<YmtcCommentData>();
					commentDatas = new ArrayList<YmtcCommentData>();
					JSONArray jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						long postId = Long.valueOf(jsonObject.optString("postId"));
						int commentId = Integer.valueOf(jsonObject
								.optString("commentId"));
						String body = jsonObject.optString("body");
						String nickname = jsonObject.optString("nickname");
						int uid = Integer.valueOf(jsonObject.optString("uid"));
						String createTime = jsonObject.optString("createTime");
						String deleteTime = jsonObject.optString("deleteTime");
						boolean deleted = (Integer.valueOf(jsonObject
								.optString("deleted")) == 0) ? false : true;
						boolean is_self = (Integer.valueOf(jsonObject
								.optString("isSelf")) == 0) ? false : true;
						int praiseCount = Integer.valueOf(jsonObject
								.optString("praiseCount"));

						String commentedName="";
						int commentedUid=0;
						// optString returns the text "null" for a JSON null, so that is treated as
						// no reply target: empty name and uid 0.
						if(!jsonObject.optString("commentedName").equalsIgnoreCase("null")){
							commentedName = jsonObject.optString("commentedName");
						}
						if(!jsonObject.optString("commentedId").equalsIgnoreCase("null")){
							 commentedUid =  Integer.valueOf(jsonObject
										.optString("commentedId"));
						}
						boolean is_praise = (Integer.valueOf(jsonObject
								.optString("isPraised")) == 0) ? false : true;
						boolean isHot = (Integer
								.valueOf(jsonObject.optString("isHot")) == 0) ? false
								: true;
						// The JSON key "commentedUid" feeds the commentedId argument, while
						// "commentedId" above feeds commentedUid.
						int commentedId = Integer.valueOf(jsonObject.optString("commentedUid"));
						YmtcCommentData ymtcData = new YmtcCommentData(postId,commentId, uid, nickname, body,
								createTime, deleteTime, deleted, is_self, praiseCount,
								commentedName, commentedUid, is_praise, isHot, commentedId);

						allDatas.add(ymtcData);
						
						// After the loop, commentDatas and allDatas are the same list.
						commentDatas = allDatas;
					}
					// A positive count from the response header overrides the post's comment count
					// shown in the header row.
					if(!TextUtils.isEmpty(commentCount)){
						int count=Integer.valueOf(commentCount);
						if(count>0){
							data.setComments(count);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				int error_code = ymtcResultData.getError_type();
				switch (error_code) {
				case 87513:
					ToastUtils.showMyToastCenter(YmtcDetailActivity.this.getApplicationContext(), getString(R.string.error_code_0));
					break;
				case 87517:
					ToastUtils.showMyToastCenter(YmtcDetailActivity.this.getApplicationContext(), getString(R.string.error_code_0));
					break;
				case 87514:
					ToastUtils.showMyToastCenter(YmtcDetailActivity.this.getApplicationContext(), getString(R.string.error_code_1));
					break;
				case 87516:
					ToastUtils.showMyToastCenter(YmtcDetailActivity.this.getApplicationContext(), getString(R.string.error_code_1));
					break;

				default:
					break;
				}
			}

			mAdapter.notifyDataSetChanged();
			// Collects the post owner's comments from this load, matched by uid.
			for (int i = 0; i < allDatas.size(); i++) {
				YmtcCommentData ymtcCommentData = allDatas.get(i);
				if (data.getUuid() == ymtcCommentData.getUuid()) {
					lzDatas.add(ymtcCommentData);
				}
			}

		}

	}

	@Override
	public void onResume() {
		// Reports resume and an entry-view event to the two analytics agents. onPause reports the
		// pause to both.
		super.onResume();
		TCAgent.onResume(YmtcDetailActivity.this);
		MobclickAgent.onResume(YmtcDetailActivity.this);

		MobclickAgent.onEvent(this, "lightforum_entry_view");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPause(YmtcDetailActivity.this);
		MobclickAgent.onPause(YmtcDetailActivity.this);
	}

	class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// top_ly scrolls back to the post header. Write-comment opens the input bar, and
			// cancel closes it and clears the reply target but keeps the typed text.
			switch (v.getId()) {
			case R.id.ymtc_detail_top_ly:
				mListView.setSelection(0);
				break;
			case R.id.ymtc_detail_back_ib:
				onBackPressed();
				break;
			case R.id.ymtc_detail_right_ib:
				share();
				break;
				
			case R.id.ymtc_detail_writecomment_tv:
				ymtc_detail_writecomment_tv.setVisibility(View.GONE);
				ymtc_detail_add_bottom_send.setVisibility(View.VISIBLE);
				ymtc_detail_add_bottom_cancel.setVisibility(View.VISIBLE);
				ymtc_detail_add_bottom_et.setVisibility(View.VISIBLE);
				break;
			case R.id.ymtc_detail_add_bottom_send:
				createComment();
				break;
				
			case R.id.ymtc_detail_add_bottom_cancel:
				ymtc_detail_writecomment_tv.setVisibility(View.VISIBLE);
				ymtc_detail_add_bottom_send.setVisibility(View.GONE);
				ymtc_detail_add_bottom_cancel.setVisibility(View.GONE);
				ymtc_detail_add_bottom_et.setVisibility(View.GONE);
				comment_reply_id=-1;
				break;

			default:
				break;
			}
			
		}
		
	}

	@Override
	protected void onDestroy() {
		// Clears the static record of shown images, so they fade in again on the next visit. Any
		// unsent text is saved as a draft, and initLastValue restores it.
		super.onDestroy();
		AnimateFirstDisplayListener.displayedImages.clear();
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		String lastBody=ymtc_detail_add_bottom_et.getEditableText().toString();
		if(!TextUtils.isEmpty(lastBody)){
			UiConfig.setYmtcLastCommentBody(ymtc_detail_add_bottom_et.getEditableText().toString());
		}
		
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The record is a
	 * static synchronized list, so rebinding rows after notifyDataSetChanged does not fade them
	 * again.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	class GridAdapter extends BaseAdapter {

		/**
		 * One entry per picture URL, in the order of the JSON array.
		 */
		ArrayList<String> urlList = new ArrayList<String>();

		public GridAdapter(String urls) {

			// An empty string, or text that fails to parse as a JSON array, leaves the grid with
			// zero cells.
			if (TextUtils.isEmpty(urls)) {
				return;
			}
			try {
				JSONArray jsonArray = new JSONArray(urls);
				for (int i = 0; i < jsonArray.length(); i++) {
					urlList.add((String) jsonArray.get(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		public int getCount() {
			return urlList.size();
		}

		public Object getItem(int arg0) {
			return urlList.get(arg0);
		}

		public long getItemId(int arg0) {
			return urlList.get(arg0).hashCode();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(YmtcDetailActivity.this)
						.inflate(R.layout.yqrj_piclistitem, parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// Each bind asks the image loader for the cell's URL using the activity's shared
			// options and fade listener.
			imageLoader.displayImage(urlList.get(position), holder.image, options,
					animateFirstListener);
			return convertView;
		}

		public class GridViewHolder {

			public ImageView image;
		}

	}

	
}
