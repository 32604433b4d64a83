/*
 * Shows the signed-in user's own forum posts in a list. Posts are downloaded on a background
 * thread, and the parsed rows are handed to the UI thread through a Handler. The ymtcDatas list is
 * read and changed only on the UI thread: by the handler, the list adapter, the click and rating
 * code, and onActivityResult. The download thread fills a separate list. One image view serves in
 * turn as the loading animation, the empty marker and the network-error retry button. Likes flip a
 * row at once, and YmtcRatingAsyncTask's result undoes the flip on failure; the detail screen
 * reports count changes or deletion back through onActivityResult.
 */
package com.selvebex.mamasecret.ymtc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvebex.mamasecret.data.YmtcData;
import com.selvebex.mamasecret.data.YmtcResultData;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.MultiGridView;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的育妈天成
 * 
 */
public class YmtcMineActivity extends Activity {
	// 我的帖子列表数据
	private ArrayList<YmtcData> ymtcDatas = new ArrayList<YmtcData>();

	private ListView ymtc_mine_list_listview;
	/**
	 * Shows the loading animation, the no-record image or the network-error image; it is clickable
	 * only after a failed network check, when a tap retries getMineList.
	 */
	private ImageView ymtc_mine_list_norecord_iv;
	private YmtcMineAdapter mAdapter;

	private MyClickListener listener;

	// 进度条弹窗
	private ProgressDialog mProgressDialog;
	// 点赞消息码
	private static final int RATING_CODE = 518316;
	// 取消点赞消息码
	private static final int UNRATING_CODE = 518317;

	// 通过ImageLoader类实例化 来保证加载图片的单例
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built in onCreate before initViews, so it is set before any photo grid asks the image loader
	 * to display with it.
	 */
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Created on the main thread, so every message is handled on the UI thread. Message 0 carries
	 * a freshly parsed list that replaces ymtcDatas. Message 1 only ends the loading state. The
	 * two like codes only redraw the list.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopLoadingAnimation();
				ymtcDatas = (ArrayList<YmtcData>) msg.obj;
				// stopLoadingAnimation above still saw the previous list, so the image is hidden
				// here once the new list turns out to have rows.
				if (!ymtcDatas.isEmpty()) {
					ymtc_mine_list_norecord_iv.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				stopLoadingAnimation();
				break;
			case RATING_CODE:
			case UNRATING_CODE:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks its views up.
		setContentView(R.layout.ymtc_mine);

		// + UIL
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		// - UIL

		initViews();
		initDialog();

		// Runs after initViews because getMineList uses the status image and the handler relies on
		// mAdapter.
		getMineList();
	}

	/******************************************
	 * 方法介绍：获取我的育妈天成列表
	 ******************************************/
	private void getMineList() {
		// 判断网络
		if (NetWorkHelper.isNetworkConnected(YmtcMineActivity.this)) {
			// Runs on the UI thread before the worker starts, so the animation is visible while
			// the request is in flight.
			startLoadingAnimation();
			// 开启线程去下载数据
			new Thread(new Runnable() {

				@Override
				public void run() {

					List<NameValuePair> list = new ArrayList<NameValuePair>();
					BasicNameValuePair oauth_token = new BasicNameValuePair(
							"oauth_token", UserConfig.getUserData()
									.getAddingToken());
					// Offset 0 with size 9999 asks for the user's posts as a single page.
					BasicNameValuePair start = new BasicNameValuePair("start",
							"0");
					BasicNameValuePair size = new BasicNameValuePair("size",
							"9999");

					list.add(oauth_token);
					list.add(start);
					list.add(size);

					String res = AdHttpUtils
							.httpPost(
									"https://api.selvebex.com/lightforum/get_post_by_auth",
									list, YmtcMineActivity.this);

					// Classifies the raw response. The error path below picks an action from the
					// error type.
					YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res, YmtcMineActivity.this);
					
					if (!ymtcResultData.isError()) {
						// A successful reply without any "postId" text is treated as having no
						// posts: message 1 ends loading, and the no-record image shows if the list
						// is empty.
						if (res.contains("postId")) {

							// A fresh list is filled here and replaces the old one on the UI thread
							// (message 0), so a reload after retry does not append to earlier rows
							// and the list view never sees it change unannounced.
							final ArrayList<YmtcData> parsed = new ArrayList<YmtcData>();

							// 解析返回数据
							JSONArray jsonArray;

							try {

								jsonArray = new JSONArray(res);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);

									// These numeric fields must arrive as integer strings.
									// optString gives an empty string for a missing key, and
									// Integer.valueOf cannot parse that.
									int postId = Integer.valueOf(jsonObject
											.optString("postId"));
									String content = jsonObject
											.optString("body");
									int ratings = Integer.valueOf(jsonObject
											.optString("praiseCount"));
									int comments = Integer.valueOf(jsonObject
											.optString("commentCount"));
									int uuid = Integer.valueOf(jsonObject
											.optString("uid"));
									String city = jsonObject
											.optString("cityName");
									String createTime = jsonObject
											.optString("createTime");
									String deleteTime = jsonObject
											.optString("deleteTime");
									// optInt yields 0 for a missing or non-numeric flag, so such
									// flags read false; any nonzero value, for example 2, reads
									// true.
									boolean deleted = jsonObject
											.optInt("deleted") == 0 ? false
											: true;
									boolean commented = jsonObject
											.optInt("isComment") == 0 ? false
											: true;
									boolean ratinged = jsonObject
											.optInt("isPraise") == 0 ? false
											: true;
									boolean fired = jsonObject.optInt("isHot") == 0 ? false
											: true;
									String imageUrl = jsonObject
											.optString("imageUrl");

									// 类型
									int type = Integer.valueOf(jsonObject
											.optString("type"));
									// 是否推荐
									boolean isRecommend = jsonObject
											.optInt("isRecommend") == 0 ? false
											: true;
									// 按钮名
									String buttonName = jsonObject
											.optString("buttonName");

									YmtcData data = new YmtcData(postId, uuid,
											content, city, createTime,
											deleteTime, deleted, commented,
											ratinged, fired, ratings, comments,
											imageUrl, type, isRecommend,
											buttonName);

									parsed.add(data);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Also runs after a JSONException, so the rows parsed before the bad
							// element are still shown. If element 3 fails, rows 0 to 2 are
							// displayed.
							handler.obtainMessage(0, parsed).sendToTarget();

						} else {
							handler.sendEmptyMessage(1);
						}
					} else {
						// 针对不同的错误返回采取不同的动作
						switch(ymtcResultData.getError_type()) {
						// Each of the listed error types sends message 1 so the loading animation
						// ends.
						case 87513:
						case 87517:
							handler.sendEmptyMessage(1);
							break;
						case 87514:
							handler.sendEmptyMessage(1);
							break;
						case 87516:
							handler.sendEmptyMessage(1);
							break;
						default:
							break;
						}
					}
				}
			}).start();
		} else {
			// 没有网络
			ToastUtils.showMyToastCenter(this, getString(R.string.network_error));
			// The network-error image becomes tappable; its listener in initViews turns
			// clickability off again and retries.
			ymtc_mine_list_norecord_iv
					.setImageResource(R.drawable.ymkk_network_error);
			ymtc_mine_list_norecord_iv.setClickable(true);
		}
	}

	/******************************************
	 * 方法介绍：初始化加载对话框
	 ******************************************/
	private void initDialog() {
		// Neither back nor an outside touch can dismiss it; onDestroy dismisses it if it is still
		// showing.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog
				.setMessage(getString(R.string.ymtc_loading));
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);

	}

	/******************************************
	 * 方法介绍：初始化控件
	 ******************************************/
	private void initViews() {
		listener = new MyClickListener();
		View titleView = findViewById(R.id.tools_back_ib);
		// The back button is routed through MyClickListener, which calls onBackPressed.
		titleView.setOnClickListener(listener);

		TextView tools_title_tv = (TextView) findViewById(R.id.tools_title_tv);
		tools_title_tv.setText(getString(R.string.ymtc_mine));

		ymtc_mine_list_norecord_iv = (ImageView) findViewById(R.id.ymtc_mine_list_norecord_iv);
		// Starts unclickable so that tapping the loading or no-record image does nothing.
		ymtc_mine_list_norecord_iv.setClickable(false);
		ymtc_mine_list_norecord_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turned off before retrying, so a second tap cannot start another request while
				// this one runs; a failed network check turns it back on.
				ymtc_mine_list_norecord_iv.setClickable(false);
				getMineList();
			}
		});
		ymtc_mine_list_listview = (ListView) findViewById(R.id.ymtc_mine_list_listview);
		mAdapter = new YmtcMineAdapter();
		ymtc_mine_list_listview.setAdapter(mAdapter);

		// 设置监听器
		ymtc_mine_list_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Taps on positions past the end of the list are ignored. The row and its
						// index go to the detail screen, which returns that index to
						// onActivityResult.
						if (ymtcDatas.size() > position) {
							Intent intent = new Intent(YmtcMineActivity.this,
									YmtcDetailActivity.class);
							intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
							intent.putExtra("data", ymtcDatas.get(position));
							intent.putExtra("index", position);
							startActivityForResult(intent, YmtcMainFragment.YMTC_MAIN_REQUESTCODE);
						}
					}
				});
	}

	/******************************************
	 * 方法介绍：更新数据
	 ******************************************/
	public void upDate(int index, int rating_increment, int comment_increment) {
		// Indexes outside the list are ignored. The liked flag becomes true only for an increment
		// of exactly 1; any other nonzero value clears it. For example, 5 likes with an increment
		// of -1 become 4, not liked. Any positive comment increment marks the row commented, and a
		// negative one clears it.
		if (ymtcDatas.size() > index) {
			if (rating_increment != 0) {
				ymtcDatas.get(index).setRatings(
						ymtcDatas.get(index).getRatings() + rating_increment);
				ymtcDatas.get(index).setRatinged(
						rating_increment == 1 ? true : false);
			}
			if (comment_increment != 0) {
				ymtcDatas
						.get(index)
						.setComments(
								ymtcDatas.get(index).getComments()
										+ comment_increment);
				ymtcDatas.get(index).setCommented(
						comment_increment > 0 ? true : false);
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情、删除、评论
		if (requestCode == YmtcMainFragment.YMTC_MAIN_REQUESTCODE) {
			// YMTC_RESULT_CODE_REFRESH carries count changes for one row; YMTC_RESULT_CODE_REMOVED
			// means the post was deleted and its row is removed. In both cases a missing index falls
			// back to 0.
			if (resultCode == YmtcMainFragment.YMTC_RESULT_CODE_REFRESH) {
				// Missing extras default to 0, and upDate skips a count whose increment is 0.
				int rating_increment = data.getIntExtra("rating_increment", 0);
				int comment_increment = data
						.getIntExtra("comment_increment", 0);
				int index = data.getIntExtra("index", 0);
				upDate(index, rating_increment, comment_increment);
			} else if (resultCode == YmtcMainFragment.YMTC_RESULT_CODE_REMOVED) {
				int index = data.getIntExtra("index", 0);
				if (ymtcDatas.size() > index) {
					// Removing by position shifts every later row up by one.
					ymtcDatas.remove(index);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/******************************************
	 * 方法介绍：开启列表加载动画
	 ******************************************/
	private void startLoadingAnimation() {
		// If the drawable is an AnimationDrawable it is started; any other drawable is only shown.
		ymtc_mine_list_norecord_iv.setImageResource(R.drawable.list_loading);
		ymtc_mine_list_norecord_iv.setVisibility(View.VISIBLE);

		Drawable emptyViewDrawable = ymtc_mine_list_norecord_iv.getDrawable();
		if (emptyViewDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) emptyViewDrawable).start();
		}
	}

	/******************************************
	 * 方法介绍：停止列表加载动画
	 ******************************************/
	private void stopLoadingAnimation() {
		// Chooses by the current ymtcDatas: rows present hide the image, and an empty list shows
		// the no-record image.
		if (ymtcDatas.size() > 0) {
			ymtc_mine_list_norecord_iv.setVisibility(View.GONE);
		} else {
			ymtc_mine_list_norecord_iv.setImageResource(R.drawable.norecord_iv);
			ymtc_mine_list_norecord_iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Caches one row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	private class YmtcViewHolder {
		LinearLayout ymtc_comments_ly, ymtc_ratings_ly;
		TextView ymtc_content_tv, ymtc_city_tv;
		TextView ymtc_comments_tv, ymtc_ratings_tv;
		ImageView ymtc_comments_iv, ymtc_ratings_iv, ymtc_more_set_iv;
		// 照片
		MultiGridView ymtc_gv;
	};

	/**
	 * Every method reads the ymtcDatas field at call time, so replacing the field and then calling
	 * notifyDataSetChanged is enough to show new data.
	 */
	private class YmtcMineAdapter extends BaseAdapter {

		YmtcViewHolder viewHolder = null;

		@Override
		public int getCount() {
			return ymtcDatas.size();
		}

		@Override
		public Object getItem(int position) {

			return ymtcDatas.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Ids come from the row object's hashCode. BaseAdapter does not report stable ids by
			// default, so the ListView does not rely on them staying fixed.
			return ymtcDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated and its views cached; a recycled row reuses its holder from
			// the tag.
			if (convertView == null) {
				convertView = View.inflate(YmtcMineActivity.this,
						R.layout.ymtc_list_listitem, null);
				viewHolder = new YmtcViewHolder();
				viewHolder.ymtc_content_tv = (TextView) convertView
						.findViewById(R.id.ymtc_content_tv);
				viewHolder.ymtc_city_tv = (TextView) convertView
						.findViewById(R.id.ymtc_city_tv);
				viewHolder.ymtc_comments_tv = (TextView) convertView
						.findViewById(R.id.ymtc_comments_tv);
				viewHolder.ymtc_ratings_tv = (TextView) convertView
						.findViewById(R.id.ymtc_ratings_tv);
				viewHolder.ymtc_comments_ly = (LinearLayout) convertView
						.findViewById(R.id.ymtc_comments_ly);
				viewHolder.ymtc_ratings_ly = (LinearLayout) convertView
						.findViewById(R.id.ymtc_ratings_ly);
				viewHolder.ymtc_comments_iv = (ImageView) convertView
						.findViewById(R.id.ymtc_comments_iv);
				viewHolder.ymtc_ratings_iv = (ImageView) convertView
						.findViewById(R.id.ymtc_ratings_iv);
				viewHolder.ymtc_gv = (MultiGridView) convertView
						.findViewById(R.id.ymtc_gv);
				viewHolder.ymtc_more_set_iv = (ImageView) convertView
						.findViewById(R.id.ymtc_more_set_iv);

				// These settings are the same for every row, so they are applied once at inflation
				// and recycled views keep them.
				viewHolder.ymtc_comments_ly.setBackgroundColor(0);

				viewHolder.ymtc_more_set_iv.setVisibility(View.GONE);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (YmtcViewHolder) convertView.getTag();
			}

			viewHolder.ymtc_content_tv.setText(ymtcDatas.get(position)
					.getContent());
			viewHolder.ymtc_city_tv.setText(ymtcDatas.get(position).getCity());
			viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(
					position).getComments()));
			viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(
					position).getRatings()));

			if (ymtcDatas.get(position).isCommented()) {
				viewHolder.ymtc_comments_iv
						.setImageResource(R.drawable.ymtc_has_comment_iv);
			} else {
				viewHolder.ymtc_comments_iv
						.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
			}

			if (ymtcDatas.get(position).isRatinged()) {
				viewHolder.ymtc_ratings_iv
						.setImageResource(R.drawable.ymtc_has_rating_iv);
			} else {
				viewHolder.ymtc_ratings_iv
						.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
			}

			// A new listener is set on each bind so that the captured position matches the row now
			// shown in this recycled view.
			viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetWorkHelper.isNetworkConnected(YmtcMineActivity.this)) {
						ToastUtils.showMyToastCenter(YmtcMineActivity.this,
								getString(R.string.network_error));
					} else {
						rating(v, ymtcDatas.get(position));
					}
				}
			});

			// 照片
			viewHolder.ymtc_gv.setAdapter(new GridAdapter(ymtcDatas
					.get(position).getPicUrls()));
			viewHolder.ymtc_gv
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int p, long id) {
							Intent intent = new Intent(YmtcMineActivity.this,
									YmtcPhotoActivity.class);
							// The viewer opens at the tapped image p and receives the row's whole
							// URL string.
							intent.putExtra("type", 580914);
							intent.putExtra("ID", p);
							intent.putExtra("urls", ymtcDatas.get(position)
									.getPicUrls());
							startActivity(intent);
						}

					});

			return convertView;
		}

	}

	/**
	 * The constructor parses a JSON array string of image URLs. A null or empty string gives an
	 * empty grid. A parse error keeps the URLs read before it.
	 */
	class GridAdapter extends BaseAdapter {

		ArrayList<String> urlList = new ArrayList<String>();

		public GridAdapter(String urls) {
			try {
				if (!TextUtils.isEmpty(urls)) {
					JSONArray jsonArray = new JSONArray(urls);
					for (int i = 0; i < jsonArray.length(); i++) {
						urlList.add((String) jsonArray.get(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public Object getItem(int position) {
			return urlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return urlList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(YmtcMineActivity.this)
						.inflate(R.layout.yqrj_piclistitem, parent, false);

				holder = new GridViewHolder();

				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);

			} else {
				holder = (GridViewHolder) convertView.getTag();
			}

			// Loads the image asynchronously with the shared options; animateFirstListener fades
			// it in the first time a URL loads.
			imageLoader.displayImage(urlList.get(position), holder.image,
					options, animateFirstListener);

			return convertView;
		}

		public class GridViewHolder {
			public ImageView image;
		}
	}

	/******************************************
	 * 方法介绍：点赞
	 ******************************************/
	private void rating(final View v, final YmtcData ymtcData) {
		// 发送给网络的参数
		final List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		// The request parameters are built on the UI thread before the task starts.
		BasicNameValuePair oauth_token = new BasicNameValuePair("oauth_token",
				UserConfig.getUserData().getAddingToken());
		BasicNameValuePair postId = new BasicNameValuePair("postId",
				String.valueOf(ymtcData.getPostId()));
		listValues.add(oauth_token);
		listValues.add(postId);

		// The tapped like area stays disabled until onPostExecute, so repeated taps cannot send
		// overlapping requests for the same row.
		v.setEnabled(false);

		// The state before the click picks the endpoint in the task and the direction of any undo.
		// For example, a liked post with 5 likes shows 4, not liked; if the request fails, it
		// returns to 5 and liked.
		final boolean isRatinged = ymtcData.isRatinged();
		// 更新列表页面状态
		if (ymtcData.isRatinged()) {
			// 取消点赞，改变feed data
			ymtcData.setRatinged(false);
			ymtcData.setRatings(ymtcData.getRatings() - 1);
			mAdapter.notifyDataSetChanged();
		} else {
			// 点赞，改变feed data
			ymtcData.setRatinged(true);
			ymtcData.setRatings(ymtcData.getRatings() + 1);
			mAdapter.notifyDataSetChanged();
		}

		// onPostExecute runs on the UI thread, so it can change the row and notify the adapter
		// directly.
		new YmtcRatingAsyncTask(isRatinged, listValues, this) {

			@Override
			protected void onPostExecute(Boolean result) {
				v.setEnabled(true);
				if (!result) {
					if (isRatinged) {
						// 取消点赞，重新设置点赞
						ymtcData.setRatinged(true);
						ymtcData.setRatings(ymtcData.getRatings() + 1);
						mAdapter.notifyDataSetChanged();
					} else {
						// 点赞，重新设置为取消赞
						ymtcData.setRatinged(false);
						ymtcData.setRatings(ymtcData.getRatings() - 1);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

		}.execute();
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener instance and every grid;
		 * onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI fades in, over 500 ms; later loads of
				// the same URI appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics resume calls here are paired with the pause calls in onPause.
		MobclickAgent.onResume(this);
		TCAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		TCAgent.onPause(this);
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tools_back_ib:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that images fade in again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
