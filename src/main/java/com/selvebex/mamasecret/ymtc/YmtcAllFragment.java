/*
 * Shows the "all" feed as a pull-to-refresh, load-more list whose rows come from the ArrayList
 * ymtcDatas. Loading starts in onActivityCreated or from a tap on the empty-state image and goes
 * through loadData, which cancels any unfinished fetch and starts a GetYmtcAllListAsyncTask. That
 * task's onPostExecute replaces or extends ymtcDatas and records mStartSize as the offset for the
 * next page. Row taps open a detail screen for a result, and onActivityResult then patches a row
 * through upDate or removes it. A like toggle changes the row at once and is undone if the request
 * fails, while YmtcAllAdapter renders three row types, GridAdapter lays out a post's pictures, and
 * a static listener fades each image URI in only on its first load.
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

public class YmtcAllFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Inflated once and returned again by later onCreateView calls, so the list, its adapter and
	 * the loaded rows stay with this view; onDestroy detaches it from its parent.
	 */
	private View ymtcAllFragmentView;
	/**
	 * Page name given to MobclickAgent.onPageStart in onResume and to onPageEnd in onPause, so
	 * both calls report the same page.
	 */
	private final String mPageName = "ymtc_all";
	/**
	 * Backing list for YmtcAllAdapter. A refresh swaps in the task's list and a load-more appends
	 * to it, and every "index" extra sent to other screens is a position in this list.
	 */
	private ArrayList<YmtcData> ymtcDatas=new ArrayList<>();
	/**
	 * Offset sent with the next load-more request. onRefresh resets it to 0, and each successful
	 * load sets it to ymtcDatas.size().
	 */
	private int mStartSize=0;
	private ImageView fragment_norecord_iv;
	private XListView mListView;
	private YmtcAllAdapter mAdapter;
	/**
	 * The one fetch kept in flight; loadData and onDestroy cancel it when it has not finished.
	 */
	private GetYmtcAllListAsyncTask mGetYmtcAllListAsyncTask;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreateView and used by both adapters, so it is set before any row asks for an
	 * image.
	 */
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener =new AnimateFirstDisplayListener();
	private static final int RATING_CODE = 518316;
	private static final int UNRATING_CODE = 518317;
	
	/**
	 * A message with either rating code only redraws the list from the current data.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RATING_CODE:
			case UNRATING_CODE:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		//当activity与fragment视图关联后 调用fragment.
	}

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume(){
		// Analytics sessions need the host activity, so they are reported only while one is
		// attached; the page start is reported either way.
		super.onResume();
		if (getActivity()!=null) {
			MobclickAgent.onResume(getActivity());
			TCAgent.onResume(getActivity());
		}
		MobclickAgent.onPageStart(mPageName); 
	}
	
	@Override
	public void onPause(){
		// Mirrors onResume, so each session and page start reported there gets a matching end.
		super.onPause();
		if (getActivity()!=null) {
			MobclickAgent.onPause(getActivity());
			TCAgent.onPause(getActivity());
		}
		MobclickAgent.onPageEnd(mPageName); 
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// displayedImages is static, so this clears the fade-in record for every instance, and
		// images shown again afterwards fade in once more.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (ymtcAllFragmentView != null) {
			ViewGroup viewGroup = (ViewGroup) ymtcAllFragmentView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(ymtcAllFragmentView);
			}
		}
		// A task cancelled here does not run its onPostExecute, so it cannot touch this fragment's
		// views after destruction.
		if (mGetYmtcAllListAsyncTask != null) {
			if (mGetYmtcAllListAsyncTask.getStatus()!= AsyncTask.Status.FINISHED) {
				mGetYmtcAllListAsyncTask.cancel(true);
				mGetYmtcAllListAsyncTask=null;
			}
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returning the cached view skips inflation and keeps the existing rows, adapter and
		// listeners.
		if (ymtcAllFragmentView!=null) {
			return ymtcAllFragmentView;
		}
		ymtcAllFragmentView=inflater.inflate(R.layout.ymtc_fragment_listview, container, false);
		fragment_norecord_iv=(ImageView) ymtcAllFragmentView.findViewById(R.id.fragment_norecord_iv);
		// The empty-state image starts as the loading drawable and animates when it is an
		// AnimationDrawable, so the first load shows progress before any row exists.
		fragment_norecord_iv.setImageResource(R.drawable.list_loading);
		Drawable emptyViewDrawable = fragment_norecord_iv
				.getDrawable();
		if (emptyViewDrawable instanceof AnimationDrawable) {
			((AnimationDrawable) emptyViewDrawable)
					.start();
		}
		fragment_norecord_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks stay off until loadData's offline branch or the task's onPostExecute
				// turns them back on, so repeated taps cannot restart the fetch.
				fragment_norecord_iv.setClickable(false);
				reloadData();
			}
		});
		mListView = (XListView) ymtcAllFragmentView.findViewById(R.id.fragment_list);
		mAdapter=new YmtcAllAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without a login token the tap only opens the login screen.
				if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
					if (view.getContext()!=null) {
						startActivity(new Intent(view.getContext(), LoginSetupActivity.class).setAction(
	                			"com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
					}
					return;
				}
				//注意XListView 存在HeaderView所以 真实position-1
				if (ymtcDatas.size()>position-1&&position>0) {
					// Position 0 is the header, and taps beyond the last row fail the size check,
					// so a tap at position 1 reads ymtcDatas[0]. Type 2 rows open the new-post
					// screen with their content as topic instead of the detail screen.
					if (ymtcDatas.get(position-1).getType()==2) {//广告页不允许评论
						Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
						intent.putExtra("topic", ymtcDatas.get(position-1).getContent());
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
						intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
						intent.putExtra("data", ymtcDatas.get(position-1));
						intent.putExtra("index", position-1);
						// The request code is matched in onActivityResult, and "index" (already
						// shifted for the header) comes back so the same row can be updated or
						// removed.
						startActivityForResult(intent, YmtcMainFragment.YMTC_MAIN_REQUESTCODE);
					}
				}
			}
		});
		// ImageLoader 配置项
		options = new DisplayImageOptions.Builder().considerExifParams(true)
				.showImageForEmptyUri(R.drawable.image_empty) // 默认图
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		return ymtcAllFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fetches only while the adapter is empty, so a fragment that already holds rows does not
		// load them again.
		if (mAdapter.getCount()==0) {
			reloadData();
		}
	}
	
	/**
	 * @param position 		位置
	 * @param rating_increment 	赞 用来+-
	 * @param comment_increment 	评论  +-
	 */
	public void upDate(int position, int rating_increment,
			int comment_increment) {
		// Only the upper bound is checked, so callers must pass a non-negative data index.
		if (ymtcDatas.size()>position) {
			if (rating_increment!=0) {
				ymtcDatas.get(position).setRatings(ymtcDatas.get(position).getRatings()+rating_increment);
				// The liked flag is true only for +1: +1 turns 3 into 4 and liked, -1 turns 4 into
				// 3 and not liked, and any other nonzero value also clears the flag.
				ymtcDatas.get(position).setRatinged(rating_increment==1?true:false);
			}
			if (comment_increment!=0) {
				ymtcDatas.get(position).setComments(ymtcDatas.get(position).getComments()+comment_increment);
				// Any positive increment sets the commented flag and any negative one clears it; 7
				// with +2 becomes 9 and commented.
				ymtcDatas.get(position).setCommented(comment_increment>0?true:false);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == YmtcMainFragment.YMTC_MAIN_REQUESTCODE) {
			// YMTC_RESULT_CODE_REFRESH carries count changes for the row at "index", and
			// YMTC_RESULT_CODE_REMOVED asks for that row to be removed. A missing "index" extra falls
			// back to 0, the first row.
			if (resultCode == YmtcMainFragment.YMTC_RESULT_CODE_REFRESH){
				// data is read without a null check, so both of these result codes must come with
				// an Intent.
				int rating_increment = data.getIntExtra("rating_increment",
						0);// 赞评论更新
				int comment_increment = data.getIntExtra(
						"comment_increment", 0);
				int position = data.getIntExtra("index", 0);
				upDate(position, rating_increment,comment_increment);
			}else if (resultCode==YmtcMainFragment.YMTC_RESULT_CODE_REMOVED) {
				//验证删除
				int position = data.getIntExtra("index", 0);
				if (ymtcDatas.size()>position) {
					ymtcDatas.remove(position);
				}
				// The list is redrawn even when the index was out of range and nothing was
				// removed.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// An offset of 0 makes the task's onPostExecute replace ymtcDatas instead of appending,
		// because its startSize is 0.
		mStartSize=0;
		loadData(0);
	}
	
	@Override
	public void onLoadMore() {
		// Requests the page after the rows already shown; with 20 rows loaded the offset is 20.
		loadData(mStartSize);
	}
	
	/**
	 * 返回到页面重新加载
	 */
	public void reloadData(){
		// Puts the list header into its refreshing state, then takes the same path as a pull
		// gesture.
		mListView.startRefresh();
		onRefresh();
	}

	public void loadData(int startLoadingSize){
		//先前如果有加载 把它取消了
		if (mGetYmtcAllListAsyncTask != null) {
			if (mGetYmtcAllListAsyncTask.getStatus()!= AsyncTask.Status.FINISHED) {
				mGetYmtcAllListAsyncTask.cancel(true);
				mGetYmtcAllListAsyncTask=null;
			}
		}
		// With no activity attached nothing is fetched and no indicator is stopped.
		if (getActivity()!=null) {
			ConnectivityManager conn =  (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn.getActiveNetworkInfo()!=null&&conn.getActiveNetworkInfo().isAvailable()) {
		    	 long latestPostId=0;
		    	 // For a page after the first, the last row's postId is sent along with the
		    	 // offset, while a refresh or an empty list sends 0. With 20 rows whose last
		    	 // postId is 987, a load-more builds the task with 20 and 987.
		    	 if (ymtcDatas.size()>0&&startLoadingSize!=0) {
		    		latestPostId=ymtcDatas.get(ymtcDatas.size()-1).getPostId();
				 }
		    	 mGetYmtcAllListAsyncTask=new GetYmtcAllListAsyncTask(startLoadingSize, latestPostId,getActivity().getApplicationContext(), YmtcMainFragment.YMTC_TYPE_ALL);
		    	 mGetYmtcAllListAsyncTask.execute();
			 }else {
				// Offline with no rows, the network-error image replaces the list. Offline with
				// rows, the list stays and a toast reports the error.
				if (mAdapter.getCount()==0) {
					fragment_norecord_iv.setImageResource(R.drawable.ymkk_network_error);
					fragment_norecord_iv.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					fragment_norecord_iv.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
				}
				// Both indicators stop and the empty-state image becomes tappable again, so the
				// user can retry.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				fragment_norecord_iv.setClickable(true);
			}
		}
	}
	
	/**
	 * Fetch for the all-posts feed. startSize, dataList and taskContext come from
	 * GetYmtcListAsyncTask, and the outcome is written straight into this fragment's fields.
	 */
	private class GetYmtcAllListAsyncTask extends GetYmtcListAsyncTask{
		
		public GetYmtcAllListAsyncTask(int startLoadingSize,long startLodaingPostId,
				Context context, int type) {
			super(startLoadingSize,startLodaingPostId, context, type);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each fetch resets the empty-state image to the animated loading drawable, replacing
			// any network-error image, but its visibility is left as it was.
			fragment_norecord_iv.setImageResource(R.drawable.list_loading);
			Drawable emptyViewDrawable = fragment_norecord_iv
					.getDrawable();
			if (emptyViewDrawable instanceof AnimationDrawable) {
				((AnimationDrawable) emptyViewDrawable)
						.start();
			}
		}

		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Clicks are turned back on before the activity check, so the empty-state image can be
			// tapped again even when the result is discarded.
			fragment_norecord_iv.setClickable(true);
			if (getActivity() == null) {
				return;
			}
			if (result) {
				fragment_norecord_iv.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				if (startSize==0) {
					// A first page makes the task's dataList the backing list and drops earlier
					// rows, while later pages append to it; 20 rows plus a page of 10 gives
					// mStartSize 30.
					ymtcDatas=dataList;
				}else{
					ymtcDatas.addAll(dataList);
				}
				mStartSize = ymtcDatas.size(); // 增加完成后记录start的位置
				mListView.stopRefresh();
				mListView.stopLoadMore();
				mAdapter.notifyDataSetChanged();
			}else {
				// A false result shows the end-of-list message and leaves the rows and mStartSize
				// unchanged.
				ToastUtils.showMyToastCenter(taskContext, taskContext.getResources().getString(R.string.ymkk_list_end));
				mListView.stopRefresh();
				mListView.stopLoadMore();
			}
		}
		
	}
	
	/**
	 * Toggles the like on one post. The row changes at once, YmtcRatingAsyncTask sends the request
	 * with the state from before the tap, and a failed request restores the old flag and count.
	 */
	private void rating(final View v, final YmtcData ymtcData){
		List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		BasicNameValuePair oauth_token = new BasicNameValuePair(
				"oauth_token", UserConfig.getUserData().getAddingToken());
		BasicNameValuePair postId = new BasicNameValuePair("postId",
				String.valueOf(ymtcData.getPostId()));
		listValues.add(oauth_token);
		listValues.add(postId);
		//赞不在Async第一时间作处理
		v.setEnabled(false);
		// The pre-tap state decides both which request is sent and which way a failure is undone.
		// For example, an unliked post with 5 likes shows 6 and liked at once, and goes back to 5
		// and unliked if the request fails.
		final boolean isRatinged=ymtcData.isRatinged();
		if (ymtcData.isRatinged()) {
			ymtcData.setRatinged(false);
			ymtcData.setRatings(ymtcData.getRatings()-1);
			mAdapter.notifyDataSetChanged();
		}else {
			ymtcData.setRatinged(true);
			ymtcData.setRatings(ymtcData.getRatings()+1);
			mAdapter.notifyDataSetChanged();
		}
		YmtcRatingAsyncTask ymtcRatingAsync=new YmtcRatingAsyncTask(isRatinged, listValues,getActivity()){
			@Override
			protected void onPostExecute(Boolean result) {
				// The view was disabled before the request so a second tap cannot start another
				// one; it is enabled again whether or not the request succeeded.
				v.setEnabled(true);
				if (!result) {
					if (isRatinged) {
						ymtcData.setRatinged(true);
						ymtcData.setRatings(ymtcData.getRatings()+1);
						mAdapter.notifyDataSetChanged();
					}else {
						ymtcData.setRatinged(false);
						ymtcData.setRatings(ymtcData.getRatings()-1);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		ymtcRatingAsync.execute();
	}
	
	/**
	 * Renders ymtcDatas. getView reads ymtcDatas at its position directly, so the row listeners
	 * put position itself in "index", while the list's item-click handler subtracts 1 for the
	 * header.
	 */
	private class YmtcAllAdapter extends BaseAdapter {
		/**
		 * Reassigned on every getView call from the new or recycled row's tag, so no value carries
		 * over between calls.
		 */
		YmtcViewHolder viewHolder=null;
		public YmtcAllAdapter() {
			super();
		}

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
			return ymtcDatas.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// New rows are inflated and their child views cached in a YmtcViewHolder tag; recycled
			// rows reuse that holder.
			if (convertView==null) {
				convertView=View.inflate(getActivity(), R.layout.ymtc_list_listitem, null);
				viewHolder=new YmtcViewHolder();
				viewHolder.ymtc_content_tv=(TextView) convertView.findViewById(R.id.ymtc_content_tv);
				viewHolder.ymtc_content_iv=(ImageView) convertView.findViewById(R.id.ymtc_content_iv);
				viewHolder.ymtc_city_tv=(TextView) convertView.findViewById(R.id.ymtc_city_tv);
				viewHolder.ymtc_comments_tv=(TextView) convertView.findViewById(R.id.ymtc_comments_tv);
				viewHolder.ymtc_ratings_tv=(TextView) convertView.findViewById(R.id.ymtc_ratings_tv);
				viewHolder.ymtc_comments_ly=(LinearLayout) convertView.findViewById(R.id.ymtc_comments_ly);
				viewHolder.ymtc_ratings_ly=(LinearLayout) convertView.findViewById(R.id.ymtc_ratings_ly);
				viewHolder.ymtc_comments_iv=(ImageView) convertView.findViewById(R.id.ymtc_comments_iv);
				viewHolder.ymtc_ratings_iv=(ImageView) convertView.findViewById(R.id.ymtc_ratings_iv);
				viewHolder.ymtc_gv=(MultiGridView) convertView.findViewById(R.id.ymtc_gv);
				viewHolder.ymtc_center_rl=(RelativeLayout) convertView.findViewById(R.id.ymtc_center_rl);
				viewHolder.ymtc_more_set_iv=(ImageView) convertView.findViewById(R.id.ymtc_more_set_iv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(YmtcViewHolder)convertView.getTag();
			}
			// A recycled row keeps the visibility set for its previous item, so each type below
			// sets every section it uses. The more-options icon is always hidden in this list.
			viewHolder.ymtc_more_set_iv.setVisibility(View.GONE);
			switch (ymtcDatas.get(position).getType()) {
			// Type 0 is a text post with its city, counts and an optional picture grid.
			case 0:
				viewHolder.ymtc_content_tv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_content_iv.setVisibility(View.GONE);
				viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
				viewHolder.ymtc_gv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_content_tv.setText(ymtcDatas.get(position).getContent());
				viewHolder.ymtc_city_tv.setText(ymtcDatas.get(position).getCity());
				viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));
				viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));
				if (ymtcDatas.get(position).isCommented()) {
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
				}else{
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
				}
				if (ymtcDatas.get(position).isRatinged()) {
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
				}else{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
				}
				// Listeners are set again on every bind, so they capture this row's position and
				// not the position of the row the view last showed.
				viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
							if (v.getContext()!=null) {
								startActivity(new Intent(v.getContext(), LoginSetupActivity.class).setAction(
			                			"com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
							}
							return;
						}
						if (ymtcDatas.get(position).getType()==2) {//广告页不允许评论
							Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
							intent.putExtra("topic", ymtcDatas.get(position).getContent());
							startActivity(intent);
						}else{
							Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
							intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
							intent.putExtra("data", ymtcDatas.get(position));
							intent.putExtra("index", position);
							startActivityForResult(intent, YmtcMainFragment.YMTC_MAIN_REQUESTCODE);
						}
					}
				});
				viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A like needs the network; when offline only a toast is shown and the row
						// is unchanged.
						if (!NetWorkHelper.isNetworkConnected(getActivity())) {
							ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
						}else {
							rating(v,ymtcDatas.get(position));
						}
					}
				});
				final String picString=ymtcDatas.get(position).getPicUrls();
				// A post without pictures (empty text or "[]") hides the grid and gives the text
				// at least three lines. Otherwise each bind builds a new GridAdapter from the JSON
				// string.
				if (TextUtils.isEmpty(picString)||picString.equalsIgnoreCase("[]")) {
					viewHolder.ymtc_content_tv.setMinLines(3);
					viewHolder.ymtc_gv.setVisibility(View.GONE);
				}else{
					viewHolder.ymtc_content_tv.setMinLines(1);
					viewHolder.ymtc_gv.setAdapter(new GridAdapter(picString));
					viewHolder.ymtc_gv.setOnTouchInvalidPositionListener(new MultiGridView.OnTouchInvalidPositionListener() {
			             
						@Override
						public boolean onTouchInvalidPosition(int motionEvent) {
							return false;
						}
					});
					viewHolder.ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
					  
			            public void onItemClick(AdapterView<?> parent, View view,  
			                    int p, long id) {  
			            	// Opening a picture also requires a login token.
			            	if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
								if (view.getContext()!=null) {
									startActivity(new Intent(view.getContext(), LoginSetupActivity.class).setAction(
				                			"com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
								}
								return;
							}
			               // The photo screen receives the tapped cell index as "ID" and the
			               // post's full picture JSON as "urls".
			               Intent intent = new Intent(getActivity(), YmtcPhotoActivity.class);
			               intent.putExtra("type", 580914);
			               intent.putExtra("ID", p);
			               intent.putExtra("urls", ymtcDatas.get(position).getPicUrls());
			               startActivity(intent);
			            }  
			        });
				}
				break;
			// Type 1 shows one image taken from the first URL in the picture JSON, with a fixed
			// origin label in place of the city.
			case 1:
				viewHolder.ymtc_content_tv.setVisibility(View.GONE);
				viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_center_rl.setVisibility(View.VISIBLE);
				viewHolder.ymtc_gv.setVisibility(View.GONE);
				try{
		            // An empty array, or text that is not a JSON array, throws JSONException,
		            // which is only logged, so no image is requested on this bind.
		            JSONArray jsonArray = new JSONArray(ymtcDatas.get(position).getPicUrls());
		            imageLoader.displayImage((String) jsonArray.get(0), viewHolder.ymtc_content_iv, options, animateFirstListener);
				}catch(JSONException e){
		            e.printStackTrace();
		        }
				viewHolder.ymtc_city_tv.setText(getString(R.string.ymtc_from_ymtc));
				viewHolder.ymtc_comments_tv.setText(String.valueOf(ymtcDatas.get(position).getComments()));
				viewHolder.ymtc_ratings_tv.setText(String.valueOf(ymtcDatas.get(position).getRatings()));
				if (ymtcDatas.get(position).isCommented()) {
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
				}else{
					viewHolder.ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
				}
				if (ymtcDatas.get(position).isRatinged()) {
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
				}else{
					viewHolder.ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
				}
				viewHolder.ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (TextUtils.isEmpty(UserConfig.getUserData().getAddingToken())) {
							if (v.getContext()!=null) {
								startActivity(new Intent(v.getContext(), LoginSetupActivity.class).setAction(
			                			"com.selvebex.mamasecret.loginsetup.ACTION_LOGIN_ONLY"));
							}
							return;
						}
						if (ymtcDatas.get(position).getType()==2) {//广告页不允许评论
							Intent intent = new Intent(getActivity(), YmtcNewActivity.class);
							intent.putExtra("topic", ymtcDatas.get(position).getContent());
							startActivity(intent);
						}else{
							Intent intent = new Intent(getActivity(), YmtcDetailActivity.class);
							intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
							intent.putExtra("data", ymtcDatas.get(position));
							intent.putExtra("index", position);
							startActivityForResult(intent, YmtcMainFragment.YMTC_MAIN_REQUESTCODE);
						}
					}
				});
				viewHolder.ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!NetWorkHelper.isNetworkConnected(getActivity())) {
							ToastUtils.showMyToastCenter(getActivity(), getString(R.string.network_error));
						}else {
							rating(v,ymtcDatas.get(position));
						}
					}
				});
				break;
			case 2://广告类型
				viewHolder.ymtc_content_tv.setVisibility(View.GONE);
				viewHolder.ymtc_content_iv.setVisibility(View.VISIBLE);
				viewHolder.ymtc_center_rl.setVisibility(View.GONE);
				viewHolder.ymtc_gv.setVisibility(View.GONE);
				// For this type getPicUrls is used as a single URL rather than a JSON array. The
				// counts bar is hidden, so no like or comment listener is set.
				imageLoader.displayImage(ymtcDatas.get(position).getPicUrls(), viewHolder.ymtc_content_iv, options, animateFirstListener);
				break;
			}
			// Types other than 0, 1 and 2 match no case and leave the row as last bound, apart
			// from the hidden more-options icon.
			return convertView;
		}
		
		
		private class YmtcViewHolder{
			TextView ymtc_content_tv;
			ImageView ymtc_content_iv;
			MultiGridView ymtc_gv;
			TextView ymtc_city_tv;
			TextView ymtc_comments_tv;
			TextView ymtc_ratings_tv;
			RelativeLayout ymtc_center_rl;
			LinearLayout ymtc_comments_ly;
			LinearLayout ymtc_ratings_ly;
			ImageView ymtc_comments_iv;
			ImageView ymtc_ratings_iv;
			ImageView ymtc_more_set_iv;
		}
	}
	
	  /**
	   * Supplies one grid cell per picture URL, parsed once at construction from a JSON array
	   * string.
	   */
	  class GridAdapter extends BaseAdapter {
		ArrayList<String> urlList=new ArrayList<String>();
		public GridAdapter(String urls){
			// Null or empty text gives zero cells. A parse error is logged, and only the URLs
			// added before it are kept.
			if (!TextUtils.isEmpty(urls)) {
				try{
		            JSONArray jsonArray = new JSONArray(urls);
		            for (int i = 0; i < jsonArray.length(); i++) {
		            	urlList.add((String)jsonArray.get(i));
				   	}
		        }catch(JSONException e){
		            e.printStackTrace();
		        }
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
	    	GridViewHolder holder=null;
	    	if (convertView==null) {
	    		// New cells get a GridViewHolder tag and recycled cells reuse it. Every cell loads
	    		// through the fragment's shared options and fade-in listener.
	    		convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.yqrj_piclistitem, parent, false);
	    		holder=new GridViewHolder();
	    		holder.image=(ImageView) convertView.findViewById(R.id.item_grida_image);
	    		convertView.setTag(holder);
	    	}else {
				holder=(GridViewHolder)convertView.getTag();	
			}
	    	imageLoader.displayImage(urlList.get(position), holder.image, options, animateFirstListener);
	        return convertView;  
	    }
	    
	    public class GridViewHolder{
			public ImageView image;
		}  
	}
	  
	  /**
	   * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
	   * the same URI appear without animation.
	   */
	  private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared by every instance of this listener and lasts until
		 * onDestroy clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of that
			// URI still fades in.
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
	 * Hides the list and shows the empty-state image with whatever drawable it currently holds.
	 */
	public void setEmpty() {
		mListView.setVisibility(View.GONE);
		fragment_norecord_iv.setVisibility(View.VISIBLE);
	}

	/**
	 * Scrolls to list position 0, the top of the list, where the header sits.
	 */
	public void toTop() {
		mListView.setSelection(0);
	}
}
