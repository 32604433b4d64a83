/*
 * Binds timeline posts to RecyclerView rows and handles taps on them. Each row's layout depends on
 * the post type: type 0 shows text, city, counters and a picture grid, type 1 shows the first
 * picture with counters, and type 2 shows only one image. Tapping a type 2 row opens
 * YmtcNewActivity instead of the detail screen. The list in mData is the caller's own list through
 * setData and getData, and the rating toggle changes the YmtcData objects in it directly.
 * setContext must be called before rows are bound, because updateUI for type 1, GridAdapter and
 * the click handlers all read mContext.
 */
package com.selvebex.mamasecret.ymtc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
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
import com.selvebex.mamasecret.settings.UiConfig;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.NetWorkHelper;
import com.selvebex.mamasecret.util.ToastUtils;
import com.selvebex.mamasecret.views.MultiGridView;
import com.bridelin.aniueer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>动心妈妈创造列表item的Adapter</p> 
 * include: 图片，内容，城市，评论数，点赞数
 */
public class YmtcListItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	ArrayList<YmtcData> mData = new ArrayList<YmtcData>();
	private Context mContext;
	/**
	 * A single listener serves all images. Its list of seen URIs is static, so the fade-in runs
	 * once per URI across every adapter instance.
	 */
	private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Thumbnails are cached in memory and on disk and scaled exactly to the target view size.
	 */
	private DisplayImageOptions mTumbnailDisplayOption = new DisplayImageOptions.Builder()
			.considerExifParams(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.cacheOnDisk(true).considerExifParams(true).build();
	
	private static final int RATING_CODE = 518316;
	private static final int UNRATING_CODE = 518317;
	
	public void setContext(Context c) {
		mContext = c;
	}
	/**
	 * One listener is shared by every row. It reads the post from the view tag that updateUI sets,
	 * so it always acts on the post currently bound.
	 */
	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			YmtcData record = (YmtcData) v.getTag();
			Context ctx = v.getContext();
			// Only rows whose layout contains ymkk_title_tv are recoloured. For other rows titleTv
			// is null and the read bookkeeping is skipped.
			TextView titleTv = (TextView) v.findViewById(R.id.ymkk_title_tv);
			if (titleTv != null) {
				int color = v.getResources().getColor(R.color.ymkk_listitem_title_color_read);
				titleTv.setTextColor(color);
				if(!UiConfig.isItemRecentlyRead("")) 
				{
					UiConfig.recordRecentReadItem("");
				}
			}
			// Type 2 posts open the compose screen with the post content as the topic. Every other
			// type opens the detail screen with the post and its position in mData.
			if (record.getType() == 2) {
				Intent intent = new Intent(ctx, YmtcNewActivity.class);
				intent.putExtra("topic", record.getContent());
				ctx.startActivity(intent);
			} else {
				Intent intent = new Intent(ctx, YmtcDetailActivity.class);
				intent.putExtra("type", YmtcDetailActivity.TYPE_FROM_TIMELINE);
				intent.putExtra("data", record);
				// indexOf compares with YmtcData.equals and gives -1 if the record is no longer in
				// mData, for example after setData has swapped the list.
				int index = mData.indexOf(record);
				intent.putExtra("index", index);
				ctx.startActivity(intent);
			}
		}
	};
	
	/**
	 * Stores the caller's list itself, so the adapter and caller share one list from then on.
	 */
	public void setData(ArrayList<YmtcData> data) {
		mData = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends into whichever list setData stored last, which also grows the caller's list if it
	 * came from there.
	 */
	public void appendData(ArrayList<YmtcData> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}
	
	public ArrayList<YmtcData> getData() {
		return mData;
	}
	
	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because onCreateViewHolder only ever creates ListItemHoler.
		YmtcData data = mData.get(position);
		((ListItemHoler) viewHolder).updateUI(data);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
		// Inflating with a null parent means the row root's XML layout params are not applied.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ymtc_list_listitem, null);
		return new ListItemHoler(v);
	}

	public class ListItemHoler extends RecyclerView.ViewHolder {
		private TextView ymtc_content_tv, ymtc_city_tv, ymtc_comments_tv, ymtc_ratings_tv;
		private View itemView;
		private LinearLayout ymtc_comments_ly, ymtc_ratings_ly;
		private ImageView ymtc_content_iv, ymtc_comments_iv, ymtc_ratings_iv;
		private MultiGridView ymtc_gv;
		private RelativeLayout ymtc_center_rl;
		private int titleColorRead, titleColorUnread;
		public ListItemHoler(View listItem) {
			super(listItem);
			itemView = listItem;
			itemView.setOnClickListener(mOnItemClickListener);
			ymtc_content_tv = (TextView) itemView.findViewById(R.id.ymtc_content_tv);
			ymtc_content_iv = (ImageView) itemView.findViewById(R.id.ymtc_content_iv);
			ymtc_city_tv = (TextView) itemView.findViewById(R.id.ymtc_city_tv);
			ymtc_comments_tv = (TextView) itemView.findViewById(R.id.ymtc_comments_tv);
			ymtc_ratings_tv = (TextView) itemView.findViewById(R.id.ymtc_ratings_tv);
			ymtc_comments_ly = (LinearLayout) itemView.findViewById(R.id.ymtc_comments_ly);
			ymtc_ratings_ly = (LinearLayout) itemView.findViewById(R.id.ymtc_ratings_ly);
			ymtc_comments_iv = (ImageView) itemView.findViewById(R.id.ymtc_comments_iv);
			ymtc_ratings_iv = (ImageView) itemView.findViewById(R.id.ymtc_ratings_iv);
			ymtc_gv = (MultiGridView) itemView.findViewById(R.id.ymtc_gv);
			ymtc_center_rl = (RelativeLayout) itemView.findViewById(R.id.ymtc_center_rl);
			Resources res = itemView.getResources();
			titleColorRead = res.getColor(R.color.ymkk_listitem_title_color_read);
			titleColorUnread = res.getColor(R.color.ymkk_listitem_title_color_unread);
		}

		/**
		 * Each branch sets the visibility of every content view explicitly, because a holder is
		 * reused for posts of different types.
		 */
		public void updateUI(final YmtcData data) {
			itemView.setTag(data);
			switch (data.getType()) {
			case 0:
				ymtc_content_tv.setVisibility(View.VISIBLE);
				ymtc_content_iv.setVisibility(View.GONE);
				ymtc_center_rl.setVisibility(View.VISIBLE);
				ymtc_gv.setVisibility(View.VISIBLE);
				ymtc_content_tv.setText(data.getContent());
				ymtc_city_tv.setText(data.getCity());
				ymtc_comments_tv.setText(String.valueOf(data.getComments()));
				ymtc_ratings_tv.setText(String.valueOf(data.getRatings()));
				if (data.isCommented()) {
					ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
				} else {
					ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
				}
				if (data.isRatinged()) {
					ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
				} else {
					ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
				}
				ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no network only a toast is shown, so neither the count nor the icon
						// changes.
						if (!NetWorkHelper.isNetworkConnected(mContext.getApplicationContext())) {
							ToastUtils.showMyToastCenter(mContext, mContext.getString(R.string.network_error));
						} else {
							rating(v, data);
						}
					}
				});
				// Pictures count as present unless the string is empty or the literal "[]". Text
				// gets a minimum of one line beside pictures and three lines without them.
				String picString = data.getPicUrls();
				if (!TextUtils.isEmpty(picString) && !picString.equalsIgnoreCase("[]")) {
						ymtc_content_tv.setMinLines(1);
				} else {
					ymtc_content_tv.setMinLines(3);
				}
				// A new GridAdapter is built on every bind so the grid holds only this post's
				// pictures.
				ymtc_gv.setAdapter(new GridAdapter(picString));
				ymtc_gv.setOnTouchInvalidPositionListener(new MultiGridView.OnTouchInvalidPositionListener() {
					@Override
					public boolean onTouchInvalidPosition(int arg0) {
						return false;
					}
				});
				// The tapped grid position and the raw JSON URL string are handed to the photo
				// screen.
				ymtc_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(mContext, YmtcPhotoActivity.class);
						intent.putExtra("type", 580914);
						intent.putExtra("ID", position);
						intent.putExtra("urls", data.getPicUrls());
						mContext.startActivity(intent);
					}
				});
				break;
			case 1:
				ymtc_content_tv.setVisibility(View.GONE);
				ymtc_content_iv.setVisibility(View.VISIBLE);
				ymtc_center_rl.setVisibility(View.VISIBLE);
				ymtc_gv.setVisibility(View.GONE);
				try {
					// On a JSONException the image view is emptied, so a recycled row does not keep
					// another post's picture.
					JSONArray jsonArray = new JSONArray(data.getPicUrls());
					// Only the first URL is shown. An empty array makes get(0) throw
					// JSONException, which is handled by the catch below.
					mImageLoader.displayImage((String) jsonArray.get(0), ymtc_content_iv,
							mTumbnailDisplayOption, mAnimateFirstListener);
				} catch (JSONException e) {
					e.printStackTrace();
					mImageLoader.displayImage(null, ymtc_content_iv, mTumbnailDisplayOption, mAnimateFirstListener);
				}
				// Type 1 rows show a fixed source label instead of the post's city.
				ymtc_city_tv.setText(mContext.getString(R.string.ymtc_from_ymtc));
				ymtc_comments_tv.setText(String.valueOf(data.getComments()));
				ymtc_ratings_tv.setText(String.valueOf(data.getRatings()));
				if (data.isCommented()) {
					ymtc_comments_iv.setImageResource(R.drawable.ymtc_has_comment_iv);
				} else {
					ymtc_comments_iv.setImageResource(R.drawable.ymtc_hasnot_comment_iv);
				}
				if (data.isRatinged()) {
					ymtc_ratings_iv.setImageResource(R.drawable.ymtc_has_rating_iv);
				} else {
					ymtc_ratings_iv.setImageResource(R.drawable.ymtc_hasnot_rating_iv);
				}
				ymtc_comments_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				ymtc_ratings_ly.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetWorkHelper.isNetworkConnected(mContext)) {
							ToastUtils.showMyToastCenter(mContext, mContext.getString(R.string.network_error));
						} else {
							rating(v, data);
						}
					}
				});
				break;
			case 2:
				ymtc_content_tv.setVisibility(View.GONE);
				ymtc_content_iv.setVisibility(View.VISIBLE);
				ymtc_center_rl.setVisibility(View.GONE);
				ymtc_gv.setVisibility(View.GONE);
				// For type 2, getPicUrls is passed straight to the loader as a single image URI,
				// not parsed as a JSON array.
				mImageLoader.displayImage(data.getPicUrls(), ymtc_content_iv, 
						mTumbnailDisplayOption, mAnimateFirstListener);
				break;
				
			}
		}
	}

	/**
	 * Fades an image in only the first time its URI finishes loading in this process. Later loads
	 * of the same URI appear without animation, and failed loads are not recorded.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
	 * Flips the like state and count at once, then sends the request. If the request fails,
	 * onPostExecute reverses the change: an unrated post with 5 ratings shows 6 right away and
	 * goes back to 5 and unrated on failure.
	 */
	private void rating(View v, final YmtcData ymtcData) {
		List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		
		BasicNameValuePair oauth = new BasicNameValuePair("oauth_token", UserConfig.getUserData().getAddingToken());

		BasicNameValuePair postId = new BasicNameValuePair("postId", String.valueOf(ymtcData.getPostId()));
		
		listValues.add(oauth);
		listValues.add(postId);
		
		final View finalView = v;
		// The tapped view stays disabled until onPostExecute, so another tap on it cannot start an
		// overlapping request for the same post.
		finalView.setEnabled(false);
		// The state before the flip is passed to the task and used by the rollback to pick which
		// change to undo.
		final boolean isRatinged = ymtcData.isRatinged();
		// Update the count optimistically; it is rolled back if the request fails
		if (ymtcData.isRatinged()) {
			ymtcData.setRatinged(false);
			ymtcData.setRatings(ymtcData.getRatings() - 1);
			notifyDataSetChanged();
		} else {
			ymtcData.setRatinged(true);
			ymtcData.setRatings(ymtcData.getRatings() + 1);
			notifyDataSetChanged();
		}
		
		YmtcRatingAsyncTask task = new YmtcRatingAsyncTask(isRatinged, listValues, mContext) {
			@Override
			protected void onPostExecute(Boolean result) {
				finalView.setEnabled(true);
				// The rollback inverts the optimistic step based on the captured state and adjusts
				// the current count by one, so other changes to the count made meanwhile are kept.
				if (!result) {
					if (isRatinged) {
						ymtcData.setRatinged(true);
						ymtcData.setRatings(ymtcData.getRatings() + 1);
						notifyDataSetChanged();
					} else {
						ymtcData.setRatinged(false);
						ymtcData.setRatings(ymtcData.getRatings() - 1);
						notifyDataSetChanged();
					}
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Parses the post's JSON URL array once, when it is constructed. A null, empty or malformed
	 * string leaves the grid empty, and an error partway through keeps the URLs read so far.
	 */
	class GridAdapter extends BaseAdapter {
		ArrayList<String> urlList = new ArrayList<String>();

		public GridAdapter(String urls) {
			if (!TextUtils.isEmpty(urls)) {
				try {
					JSONArray jsonArray = new JSONArray(urls);
					for (int i = 0; i < jsonArray.length(); i++) {
						urlList.add((String)jsonArray.get(i));
					}
				} catch (JSONException e) {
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
			// The id is the URL's hashCode, so duplicate URLs share an id.
			return urlList.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			// Reuses convertView: the holder is stored in the tag on the first inflate and read
			// back on later calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext.getApplicationContext())
						.inflate(R.layout.yqrj_piclistitem, parent, false);
				holder = new GridViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			mImageLoader.displayImage(urlList.get(position), holder.image, mTumbnailDisplayOption, mAnimateFirstListener);
			return convertView;
		}

		public class GridViewHolder {
			public ImageView image;
		}
	}
	
	/**
	 * Both codes just call notifyDataSetChanged on the looper of the thread that created the
	 * adapter.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case RATING_CODE:
			case UNRATING_CODE:
				notifyDataSetChanged();
				break;
			}
		}
	};
}
