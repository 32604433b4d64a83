/*
 * Shows a paged feed of posts in a pull-to-refresh list, fetches pages in the background and keeps
 * view state in step with the detail screen. loadData checks connectivity, cancels any running
 * fetch and starts a GetYmtcHotListAsyncTask; its onPostExecute replaces or appends to ymtcDatas
 * and advances mStartSize, which onLoadMore uses as the next offset. YmtcHotAdapter draws each
 * post by its type, nesting a GridAdapter for picture grids. Taps on rows and counters go to a
 * login screen when no token is stored, otherwise to the detail screen, whose result updates or
 * removes the matching entry. Rating changes are applied at once and undone if the request fails.
 */
package com.selvebex.mamasecret.ymtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvebex.mamasecret.data.YmtcData;
import com.selvebex.mamasecret.loginsetup.LoginSetupActivity;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.MultiGridView;
import com.selvebex.mamasecret.views.XListView;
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

public class YmtcHotFragment extends Fragment implements XListView.IXListViewListener{
	
	
	/**
	 * Page name reported to the analytics agent; onResume and onPause pass the same name so page
	 * start and end pair up.
	 */
	private final String mPageName = "ymtc_hot";
	/**
	 * The inflated root is cached, so onCreateView hands back the same view tree and its list data
	 * when the fragment's view is rebuilt.
	 */
	private View ymtcHotFragmentView;
	private ImageView fragment_norecord_iv;
	private XListView mListView;
	private YmtcHotAdapter mAdapter;
	/**
	 * Backing list for YmtcHotAdapter; it is replaced by the first page of a refresh and appended
	 * to by later pages, so it always holds the rows shown.
	 */
	private ArrayList<YmtcData> ymtcDatas = new ArrayList<YmtcData>();
	/**
	 * Offset of the next page to request: reset to 0 on refresh and set to the list size after
	 * each successful load, so after one page of 20 rows onLoadMore asks from offset 20.
	 */
	private int mStartSize = 0;
	/**
	 * Only one fetch is kept; loadData and onDestroy cancel an unfinished one so a stale result
	 * cannot overwrite newer data.
	 */
	private GetYmtcHotListAsyncTask mGetYmtcHotListAsyncTask;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Built in onCreateView and shared by the row image, the grid cells and every other
	 * displayImage call in this class.
	 */
	private DisplayImageOptions options;
	/**
	 * Message codes recognised by the handler below; both lead to the same redraw.
	 */
	private final static int RATING_CODE = 518316;
	private final static int UNRATING_CODE = 518317;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Analytics session and page tracking; the agents' calls are skipped while the fragment has no
	 * activity, but the page start is always recorded.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			MobclickAgent.onResume(getActivity());
			TCAgent.onResume(getActivity());
		}
		MobclickAgent.onPageStart(mPageName);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			MobclickAgent.onPause(getActivity());
			TCAgent.onPause(getActivity());
		}
		MobclickAgent.onPageEnd(mPageName);
	}
	
	/**
	 * Clears the shared record of faded-in images so the next instance animates them again,
	 * detaches the cached view from its container and stops a pending fetch.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AnimateFirstDisplayListener.displayedImages.clear();
		if (ymtcHotFragmentView != null){
			ViewGroup viewGroup = (ViewGroup) ymtcHotFragmentView.getParent();
			if (viewGroup != null){
				viewGroup.removeView(ymtcHotFragmentView);
			}
		}
		if (mGetYmtcHotListAsyncTask != null && mGetYmtcHotListAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetYmtcHotListAsyncTask.cancel(true);
			mGetYmtcHotListAsyncTask = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view means the list, adapter and image options already exist, so setup is
		// skipped.
		if (ymtcHotFragmentView != null) {
			return ymtcHotFragmentView;
		}

		ymtcHotFragmentView = inflater.inflate(R.layout.ymtc_fragment_listview, container, false);

		fragment_norecord_iv = (ImageView) ymtcHotFragmentView.findViewById(R.id.fragment_norecord_iv);
		// The placeholder first shows a loading animation; it is replaced by an error image when
		// the network is missing.
		fragment_norecord_iv.setImageResource(R.drawable.list_loading);
		Drawable emptyViewDrawable = fragment_norecord_iv.getDrawable();
		if (emptyViewDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) emptyViewDrawable).start();
		}
		fragment_norecord_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Click is disabled until the load finishes; loadData and onPostExecute turn it
				// back on, so repeated taps cannot start overlapping reloads.
				fragment_norecord_iv.setClickable(false);
				reloadData();
			}
		});
		mListView = (XListView) ymtcHotFragmentView.findViewById(R.id.fragment_list);
		mAdapter = new YmtcHotAdapter();
		mListView.setAdapter(mAdapter);
	
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The row index is position minus one, so list position 1 opens ymtcDatas entry 0, and
			// that index is sent back in the detail screen's result.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty token sends the user to the login-only screen instead of the detail
				// screen.
				if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
					if (view.getContext() != null) {
						startActivity(new Intent(view.getContext(), LoginSetupActivity.class).setAction("com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
					}
				} else {
					Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
					intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
					intent.putExtra("data", ymtcDatas.get(position - 1));
					intent.putExtra("index", position - 1);
					startActivityForResult(intent, YmtcMainFragment.YMTC_MAIN_REQUESTCODE);
				}
			}
		});

		// Images are scaled exactly to the view and cached in memory and on disk; an empty URI
		// shows the empty-image drawable.
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty).imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

		return ymtcHotFragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only when the adapter is empty, so a fragment that reuses its cached view does not
		// fetch again.
		if (mAdapter.getCount() == 0) {
			reloadData();
		}
	}
	
	/**
	 * Applies count changes reported by the detail screen to one cached row; an index past the end
	 * is ignored. Example: ratings 10 with rating_increment 1 becomes 11 and marks the row rated,
	 * while -1 gives 9 and clears the mark; comment_increment works the same way with the
	 * commented flag set only for a positive change.
	 */
	public void upDate(int index, int rating_increment, int comment_increment){
		if(ymtcDatas.size()>index){
			if(rating_increment!=0){
				ymtcDatas.get(index).setRatings(ymtcDatas.get(index).getRatings()+rating_increment);
				ymtcDatas.get(index).setRatinged(rating_increment==1);
			}
			if(comment_increment!=0){
				ymtcDatas.get(index).setComments(ymtcDatas.get(index).getComments()+comment_increment);
				ymtcDatas.get(index).setCommented(comment_increment>0);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// YMTC_MAIN_REQUESTCODE is the request code used when opening YmtcDetailActivity.
		// YMTC_RESULT_CODE_REFRESH carries count changes and YMTC_RESULT_CODE_REMOVED reports a
		// deletion.
		if(requestCode==YmtcMainFragment.YMTC_MAIN_REQUESTCODE){
			// A missing index extra defaults to 0, so the size check is what keeps the lookup in
			// range.
			if(resultCode==YmtcMainFragment.YMTC_RESULT_CODE_REFRESH){
			 int rating_increment=data.getIntExtra("rating_increment", 0);
			 int comment_increment=data.getIntExtra("comment_increment", 0);
			 int index=data.getIntExtra("index", 0);
			 upDate(index, rating_increment, comment_increment);
			}else if(resultCode==YmtcMainFragment.YMTC_RESULT_CODE_REMOVED){
				// the post was deleted in the detail screen
				int index=data.getIntExtra("index", 0);
				if(ymtcDatas.size()>index){
					ymtcDatas.remove(index);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pull-to-refresh handler: restarts from offset 0, which makes onPostExecute replace the whole
	 * list instead of appending.
	 */
	@Override
	public void onRefresh() {
		mStartSize = 0;
		loadData(0);
	}


	/**
	 * Called when the list is scrolled to its end; continues from the offset left by the last
	 * successful load.
	 */
	@Override
	public void onLoadMore() {
		loadData(mStartSize);
	}

	/**
	 * Shows the list's refresh indicator before loading, so a reload started by code looks the
	 * same as a pull.
	 */
	public void reloadData() {
		mListView.startRefresh();
		onRefresh();
	}

	

	/**
	 * Ties the shared list-loading task to this fragment's views; startSize, dataList and
	 * taskContext come from the superclass.
	 */
	private class GetYmtcHotListAsyncTask extends GetYmtcListAsyncTask {

		public GetYmtcHotListAsyncTask(int startLoadingSize, long startLodaingPostId, Context context, int type) {
			super(startLoadingSize, startLodaingPostId,context,type);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Restores the loading animation, since a previous failed attempt may have left the
			// network-error image in place.
			fragment_norecord_iv.setImageResource(R.drawable.list_loading);
			Drawable emptyViewDrawable = fragment_norecord_iv.getDrawable();
			if (emptyViewDrawable instanceof AnimationDrawable) {
				((AnimationDrawable) emptyViewDrawable).start();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			fragment_norecord_iv.setClickable(true);
			// Results that arrive after the fragment has left its activity are dropped, apart from
			// re-enabling the placeholder.
			if (getActivity() != null) {
				if (result) {
					fragment_norecord_iv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// A first-page result (start 0) replaces the list, so a refresh drops rows
					// that are no longer returned; later pages are appended.
					if (startSize == 0) {
						ymtcDatas = dataList;
					} else {
						ymtcDatas.addAll(dataList);
					}
					mStartSize = ymtcDatas.size();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				} else {
					// A failed or empty load is reported as the end of the list, and the loading
					// indicators are stopped either way.
					ToastUtils.showMyToastCenter(taskContext, taskContext.getResources().getString(R.string.ymkk_list_end));
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
			}
		}
	}

	/**
	 * Starts a fetch from the given offset. Any running task is cancelled first; with no active
	 * network it shows the error image when nothing is loaded yet, or keeps the list and shows a
	 * toast when rows exist.
	 */
	public void loadData(int startOffset) {
		if (mGetYmtcHotListAsyncTask != null && mGetYmtcHotListAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetYmtcHotListAsyncTask.cancel(true);
			mGetYmtcHotListAsyncTask = null;
		}
		if (getActivity() != null) {
			ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (connManager.getActiveNetworkInfo() == null || !(connManager.getActiveNetworkInfo().isAvailable())) {
				if (mAdapter.getCount() == 0) {
					fragment_norecord_iv.setImageResource(R.drawable.ymkk_network_error);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				} else {
					fragment_norecord_iv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// The placeholder may have been made unclickable by its own tap, so it is
				// re-enabled before returning.
				fragment_norecord_iv.setClickable(true);
				return;
			}
			// The first row's post id goes with every request, and 0 is sent when the list is
			// empty.
			long postId = 0;
			if (ymtcDatas.size() > 0) {
				postId = ymtcDatas.get(0).getPostId();
			}
			// The application context is passed so the task does not hold the activity.
			mGetYmtcHotListAsyncTask = new GetYmtcHotListAsyncTask(startOffset, postId, getActivity().getApplicationContext(),YmtcMainFragment.YMTC_TYPE_HOT);
			mGetYmtcHotListAsyncTask.execute();
		}
	}

	

	
	
	/**
	 * Adapter for the picture grid inside a text post; picUrls is a JSON array of URL strings, one
	 * grid cell per entry.
	 */
	class GridAdapter extends BaseAdapter {
		ArrayList<String> urlList = new ArrayList<String>();

		public GridAdapter(String picUrls) {
			try {
				// Null or empty text gives an empty grid; malformed JSON is logged and also leaves
				// the grid empty.
				if (!TextUtils.isEmpty(picUrls)) {
					JSONArray jsonArray;
					jsonArray = new JSONArray(picUrls);
					int arraySize = jsonArray.length();
					for (int i = 0; i < arraySize; i++) {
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
		public Object getItem(int arg0) {
			return urlList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return urlList.get(arg0).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells reuse their holder; the image loader then replaces whatever picture
			// the cell showed before.
			GridViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yqrj_piclistitem, parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(urlList.get(position), holder.image, options, animateFirstListener);
			return convertView;
		}

		public class GridViewHolder {
			public ImageView image;
		}
	}
	
	/**
	 * Draws each post by its type: 0 is a text post with an optional picture grid, 1 a
	 * single-picture post, and 2 a bare image without counters.
	 */
	private class YmtcHotAdapter extends BaseAdapter {
		/**
		 * Shared by all rows; getView sets it to the current row's holder before using it.
		 */
		YmtcViewHolder viewHolder = null;

		@Override
		public int getCount() {
			return ymtcDatas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return ymtcDatas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return ymtcDatas.get(arg0).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so the view lookups are done once and stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.ymtc_list_listitem, null);
				viewHolder = new YmtcViewHolder();
				viewHolder.ymtc_content_tv = (TextView) convertView.findViewById(R.id.ymtc_content_tv);
				viewHolder.ymtc_content_iv = (ImageView) convertView.findViewById(R.id.ymtc_content_iv);
				viewHolder.ymtc_city_tv = (TextView) convertView.findViewById(R.id.ymtc_city_tv);
				viewHolder.ymtc_comments_tv = (TextView) convertView.findViewById(R.id.ymtc_comments_tv);
				viewHolder.ymtc_ratings_tv = (TextView) convertView.findViewById(R.id.ymtc_ratings_tv);
				viewHolder.ymtc_comments_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_comments_ly);
				viewHolder.ymtc_ratings_ly = (LinearLayout) convertView.findViewById(R.id.ymtc_ratings_ly);
				viewHolder.ymtc_comments_iv = (ImageView) convertView.findViewById(R.id.ymtc_comments_iv);
				viewHolder.ymtc_ratings_iv = (ImageView) convertView.findViewById(R.id.ymtc_ratings_iv);
				viewHolder.ymtc_gv = (MultiGridView) convertView.findViewById(R.id.ymtc_gv);
				viewHolder.ymtc_center_rl = (RelativeLayout) convertView.findViewById(R.id.ymtc_center_rl);
				viewHolder.ymtc_more_set_iv = (ImageView) convertView.findViewById(R.id.ymtc_more_set_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (YmtcViewHolder) convertView.getTag();
			}
			// Cases 0 to 2 each set the visibility of the text, image, counter row and grid,
			// because a recycled row may still carry the layout of another type.
			viewHolder.ymtc_more_set_iv.setVisibility(View.GONE);
			switch (ymtcDatas.get(position).getType()) {
				case 0:
					viewHolder.ymtc_content_tv.setVisibility(View.VISIBLE);
					viewHolder.ymtc_content_iv.setVisibility(View.GONE);
					viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
					viewHolder.ymtc_gv.setVisibility(View.VISIBLE);
					viewHolder.ymtc_content_tv.setText(ymtcDatas.get(position).getContent());
					viewHolder.ymtc_city_tv.setText(ymtcDatas.get(position).getCity());
					viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));
					viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));
					// The icons reflect whether this user has commented or rated; upDate and
					// rating change these flags and redraw.
					if (ymtcDatas.get(position).isCommented()) {
						viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
					} else {
						viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
					}
					if (ymtcDatas.get(position).isRatinged()) {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
					} else {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
					}
					// Listeners are set again on every bind because the row may have been recycled
					// from another position; each captures the current position.
					viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
								if (v.getContext() != null) {
									startActivity(new Intent(v.getContext(), LoginSetupActivity.class).setAction("com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
								}
							} else {
								// Type 2 rows open the new-post screen with the content as its
								// topic; other types open the detail screen with the row's index.
								if (ymtcDatas.get(position).getType() == 2) {
									Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
									intent.putExtra("topic", ymtcDatas.get(position).getContent());
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
									intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
									intent.putExtra("data", ymtcDatas.get(position));
									intent.putExtra("index", position);
									startActivityForResult(intent, YmtcMainFragment.YMTC_MAIN_REQUESTCODE);
								}
							}
						}
					});
					viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The rating request needs a connection, so with none the tap only
							// shows a toast.
							if (!NetWorkHelper.isNetworkConnected(getActivity())) {
								ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
							} else {
								rating(v, ymtcDatas.get(position));
							}
						}
					});

					String picUrls = ymtcDatas.get(position).getPicUrls();
					// With no pictures, the text gets at least three lines and the grid is hidden;
					// otherwise one line is enough and a new grid adapter is bound.
					if (TextUtils.isEmpty(picUrls) || picUrls.equalsIgnoreCase("[]")) {
						viewHolder.ymtc_content_tv.setMinLines(3);
						viewHolder.ymtc_gv.setVisibility(View.GONE);
					}else {
						viewHolder.ymtc_content_tv.setMinLines(1);
						viewHolder.ymtc_gv.setAdapter(new GridAdapter(picUrls));
						viewHolder.ymtc_gv.setOnTouchInvalidPositionListener(new MultiGridView.OnTouchInvalidPositionListener() {
							@Override
							public boolean onTouchInvalidPosition(int motionEvent) {
								return false;
							}
						});
						viewHolder.ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int picPosition, long id) {
								if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
									if (view.getContext() != null) {
										startActivity(new Intent(view.getContext(), LoginSetupActivity.class).setAction("com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
									}
								} else {
									// Opens the photo viewer at the tapped picture, passing the
									// whole URL array so it can page through the others.
									Intent intent = new Intent(getActivity(), YmtcPhotoActivity.class);
									intent.putExtra("type", 580914);
									intent.putExtra("ID", picPosition);
									intent.putExtra("urls", ymtcDatas.get(position).getPicUrls());
									startActivity(intent);
								}
							}
						});
					}
					break;
				case 1:
					viewHolder.ymtc_content_tv.setVisibility(View.GONE);
					viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
					viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
					viewHolder.ymtc_gv.setVisibility(View.GONE);
					try {
						// Type 1 rows show only the first URL of the picture array.
						JSONArray jsonArray = new JSONArray(ymtcDatas.get(position).getPicUrls());
						// On a JSONException the image view shows the empty image, not a recycled row's.
						imageLoader.displayImage((String) jsonArray.get(0), viewHolder.ymtc_content_iv, options, animateFirstListener);
					} catch (JSONException e) {
						e.printStackTrace();
						imageLoader.displayImage(null, viewHolder.ymtc_content_iv, options, animateFirstListener);
					}
					// Type 1 rows show a fixed source label instead of a city.
					viewHolder.ymtc_city_tv.setText(getString(R.string.ymtc_from_ymtc));
					viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));
					viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));
					if (ymtcDatas.get(position).isCommented()) {
						viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
					} else {
						viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
					}
					if (ymtcDatas.get(position).isRatinged()) {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
					} else {
						viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
					}

					viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
								if (v.getContext() != null) {
									startActivity(new Intent(v.getContext(), LoginSetupActivity.class).setAction("com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
								}
							} else {
								if (ymtcDatas.get(position).getType() == 2) {
									Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
									intent.putExtra("topic", ymtcDatas.get(position).getContent());
									startActivity(intent);
								} else {
									Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
									intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
									intent.putExtra("data", ymtcDatas.get(position));
									intent.putExtra("index", position);
									startActivityForResult(intent, YmtcMainFragment.YMTC_MAIN_REQUESTCODE);
								}
							}
						}
					});
					viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!NetWorkHelper.isNetworkConnected(getActivity())) {
								ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
							} else {
								rating(v, ymtcDatas.get(position));
							}
						}
					});

					break;
				case 2:
					viewHolder.ymtc_content_tv.setVisibility(View.GONE);
					viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
					viewHolder.ymtc_center_rl.setVisibility(View.GONE);
					viewHolder.ymtc_gv.setVisibility(View.GONE);
					// For type 2 the picture field is used directly as a single image URL, not
					// parsed as JSON.
					YmtcHotFragment.this.imageLoader.displayImage(ymtcDatas.get(position).getPicUrls(), viewHolder.ymtc_content_iv, options, animateFirstListener);
					break;
				default:
					break;
			}
			return convertView;
		}
		
		private class YmtcViewHolder {
			TextView ymtc_content_tv;
			ImageView ymtc_content_iv;
			TextView ymtc_city_tv;
			TextView ymtc_comments_tv;
			TextView ymtc_ratings_tv;
			LinearLayout ymtc_comments_ly;
			LinearLayout ymtc_ratings_ly;
			ImageView ymtc_comments_iv;
			ImageView ymtc_ratings_iv;
			MultiGridView ymtc_gv;
			RelativeLayout ymtc_center_rl;
			ImageView ymtc_more_set_iv;
		}

	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; a URI that has
	 * already been shown is displayed without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by every instance and survives view recycling; it is
		 * synchronized because loading callbacks and onDestroy's clear can come from different
		 * threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

	/**
	 * Scrolls the list back to its first position.
	 */
	public void toTop() {
		mListView.setSelection(0);
	}
	
	/**
	 * Redraws the list on either rating message; other message codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RATING_CODE:
				mAdapter.notifyDataSetChanged();
				break;
			case UNRATING_CODE:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			
		};
	};

	/**
	 * Sends a rate or un-rate request for one post, flipping the rated flag and count at once so
	 * the list updates without waiting.
	 */
	private void rating(final View v, final YmtcData ymtcData) {
		List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		BasicNameValuePair oauth_token = new BasicNameValuePair("oauth_token", UserConfig.getUserData().getAddingToken());
		BasicNameValuePair postId = new BasicNameValuePair("postId", String.valueOf(ymtcData.getPostId()));
		listValues.add(oauth_token);
		listValues.add(postId);
		// The tapped view stays disabled until the request ends, so a second tap cannot send a
		// conflicting request.
		v.setEnabled(false);
		// Holds the state before the toggle; the task receives it, and onPostExecute uses it to
		// restore the row if the request fails.
		final boolean isRatinged = ymtcData.isRatinged();
		if (ymtcData.isRatinged()) {
			ymtcData.setRatinged(false);
			ymtcData.setRatings(ymtcData.getRatings() - 1);
			mAdapter.notifyDataSetChanged();
		} else {
			ymtcData.setRatinged(true);
			ymtcData.setRatings(ymtcData.getRatings() + 1);
			mAdapter.notifyDataSetChanged();
		}
		YmtcRatingAsyncTask ymtcRatingAsyncTask = new YmtcRatingAsyncTask(isRatinged, listValues, getActivity()){

			@Override
			protected void onPostExecute(Boolean result) {
				v.setEnabled(true);
				if (result) {
					// do nothing
				} else {
					// the request failed, undo the optimistic change
					if (isRatinged) {
						// Example: a post with 5 ratings, not yet rated, shows 6 and rated right
						// away; if the request fails this branch sets it back to 5 and not rated.
						ymtcData.setRatinged(true);
						ymtcData.setRatings(ymtcData.getRatings() + 1);
						mAdapter.notifyDataSetChanged();
					} else {
						ymtcData.setRatinged(false);
						ymtcData.setRatings(ymtcData.getRatings() - 1);
						mAdapter.notifyDataSetChanged();
					}
				}
				
			}
		};
		ymtcRatingAsyncTask.execute();
	}

}
