/*
 * Fetches one page of timeline posts in the background and parses them into YmtcData objects,
 * which callers read from dataList after the task ends. The constructor fixes the paging start, an
 * optional anchor post id and the feed type. doInBackground then builds form parameters from the
 * stored user data and picks the endpoint by type. It posts them, checks the reply with
 * CommonUtil.handleYmtcResult and parses the JSON array. The Boolean result is false only when the
 * reply body is exactly "[]".
 */
package com.selvebex.mamasecret.ymtc;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.mamasecret.data.YmtcData;
import com.selvebex.mamasecret.settings.UserConfig;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.ad.AdHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYmtcListAsyncTask extends AsyncTask<Void, Void, Boolean>{
	protected Context taskContext;
	protected int startSize;
	/**
	 * Replaced by a new list once a non-error reply is parsed. If a JSONException stops the loop,
	 * it keeps the posts read before the bad entry.
	 */
	protected ArrayList<YmtcData> dataList = new ArrayList<YmtcData>();
	/**
	 * Fixed page size, sent as "size" with every request.
	 */
	private static final int LOADING_SIZE = 30;
	protected long postId;
	protected int mType;
	
	public GetYmtcListAsyncTask(int startLoadingSize, long startLodaingPostId, Context context, int type) {
		this.startSize = startLoadingSize;
		// The application context is kept rather than the caller's, so a running task does not
		// hold on to an Activity.
		this.taskContext = context.getApplicationContext();
		this.postId = startLodaingPostId;
		this.mType = type;
		dataList.clear();
	}
	@Override
	protected Boolean doInBackground(Void... voids) {
		List<NameValuePair> listValues = new ArrayList<NameValuePair>();
		// The due date is parsed with the yyyy-MM-dd pattern and the result is divided by 1000
		// with integer division, so a value of 1500000000999 is sent as "1500000000".
		BasicNameValuePair duedate = new BasicNameValuePair("duedate",
				String.valueOf((CommonUtil.StringTime2LongTime("yyyy-MM-dd", UserConfig.getUserData().getDuedateString()) / 1000)));
		BasicNameValuePair oauth = new BasicNameValuePair("oauth_token", UserConfig.getUserData().getAddingToken());
		BasicNameValuePair start = new BasicNameValuePair("start", String.valueOf(startSize));
		BasicNameValuePair size = new BasicNameValuePair("size", String.valueOf(LOADING_SIZE));
		
		listValues.add(duedate);
		listValues.add(oauth);
		listValues.add(start);
		listValues.add(size);
		// postId is sent only when positive, so 0 or a negative id asks for the page without an
		// anchor post.
		if (postId > 0) {
			listValues.add(new BasicNameValuePair("postId", String.valueOf(postId)));
		}
		String url = "";
		if (mType == YmtcMainFragment.YMTC_TYPE_ALL) {
			url = "https://api.forum-app.example/lightforum/v2/timeline_all";
		} else if (mType == YmtcMainFragment.YMTC_TYPE_HOT) {
			url = "https://api.forum-app.example/lightforum/v2/timeline_hot";
		}
		String result = AdHttpUtils.httpPost(url, listValues, this.taskContext);
		// When the reply is flagged as an error, nothing is parsed and the method still returns
		// true with dataList left empty.
		if (!CommonUtil.handleYmtcResult(result, taskContext).isError()) {
			// Only an exact "[]" body returns false. Any other array, even one that parses to zero
			// items, reaches the loop and returns true.
			if (result.equals("[]")) {
				return false;
			}
			dataList = new ArrayList<YmtcData>();
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(result);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Numeric fields are read as strings and parsed with Integer.valueOf. postId
					// is widened to long only after that int parse.
					long postIntId = Integer.valueOf(jsonObject.optString("postId"));
					String body = jsonObject.optString("body");
					int praiseCount = Integer.valueOf(jsonObject.optString("praiseCount"));
					int commentCount = Integer.valueOf(jsonObject.optString("commentCount"));
					int uid = Integer.valueOf(jsonObject.optString("uid"));
					String cityName = jsonObject.optString("cityName");
					String createTime = jsonObject.optString("createTime");
					String deleteTime = jsonObject.optString("deleteTime");
					// All flags treat any nonzero value as true, and optInt gives 0 for a missing
					// key, so a missing flag reads as false.
					boolean deleted = jsonObject.optInt("deleted") == 0 ? false : true;
					boolean isComment = jsonObject.optInt("isComment") == 0 ? false : true;
					boolean isPraise = jsonObject.optInt("isPraise") == 0 ? false : true;
					boolean isHot = jsonObject.optInt("isHot") == 0 ? false : true;
					String imageUrl = jsonObject.optString("imageUrl");
					int type = Integer.valueOf(jsonObject.optString("type"));
					boolean isRecommend = jsonObject.optInt("isRecommend") == 0 ? false : true;
					String buttonName = jsonObject.optString("buttonName");

					YmtcData ymtcData = new YmtcData(postIntId, uid, body, cityName, createTime, deleteTime, deleted,
							isComment, isPraise, isHot, praiseCount, commentCount, imageUrl, type, isRecommend, buttonName);
					dataList.add(ymtcData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
