/*
 * Sends a like or an unlike for one post on a background thread. It returns true when the response
 * is not classified as an error and false otherwise; the caller's onPostExecute uses this to keep
 * or undo its change.
 */
package com.selvebex.mamasecret.ymtc;

import android.content.Context;
import android.os.AsyncTask;

import com.selvebex.mamasecret.data.YmtcResultData;
import com.selvebex.mamasecret.util.CommonUtil;
import com.selvebex.mamasecret.ad.AdHttpUtils;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 育妈天成点赞
 * 
 */
public class YmtcRatingAsyncTask extends AsyncTask<Void, Void, Boolean>{

	private boolean mIsRatinged;
	private List<NameValuePair> mListValues;
	private Context mContext;

	public YmtcRatingAsyncTask(boolean isRatinged, List<NameValuePair> listValues, Context context) {
		mIsRatinged = isRatinged;
		mListValues = listValues;
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String res = "";
		// mIsRatinged is the state before the tap: true removes the like, false creates one.
		if (mIsRatinged) {
			// 取消点赞
			res = AdHttpUtils.httpPost(
					"https://api.selvebex.com/lightforum/delete_praise",
					mListValues, mContext.getApplicationContext());
		} else {
			// 点赞
			res = AdHttpUtils
					.httpPost(
							"https://api.selvebex.com/lightforum/v2/create_praise",
							mListValues, mContext.getApplicationContext());
		}
		YmtcResultData ymtcResultData = CommonUtil.handleYmtcResult(res, mContext);
		Boolean result = true;
		if (!ymtcResultData.isError()) {
			result = true;
		} else {
			// 针对不同的错误返回采取不同的动作
			switch(ymtcResultData.getError_type()) {
			case 87513:
			case 87514:
			case 87516:
			case 87517:
				result = false;
				break;
			default:
				result = false;
				break;
			}
			
		}
		
		return result;
	}
	
}
