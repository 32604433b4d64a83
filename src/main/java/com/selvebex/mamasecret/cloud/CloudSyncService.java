/*
 * Bound service that syncs one data set per call. Each startCloudSync runs a new AsyncTask. In the
 * background the task reads the shared UserData, builds the local copy and its modify time for the
 * id, and posts them with the account token. Only a non-empty reply without error_code is stored,
 * in memory and in the provider, and the account row is then written back. The listener runs on
 * the main thread in every case, so it reports that the sync ended, not that it succeeded. Every
 * id other than 10001 and 10003 is treated as the tools collection.
 */
package com.selvebex.mamasecret.cloud;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.data.CjrlData;
import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.provider.Provider.CjrlColumns;
import com.selvebex.mamasecret.settings.UserConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs one data set of the account with its cloud copy: sends the local copy with its modify
 * time, keeps what the backend answers (the newer of the two) as the merged copy and sets the
 * set's sync time. 10001 the user data, 10003 the check-ups, 10007 the tools collection.
 */
public class CloudSyncService extends Service {

	public static final String SYNC_URL = "https://api.service.example/cloud/sync";

	public interface OnCloudSyncListener {
		void onCloudSyncFinished(int cloudSyncId);
	}

	public class CloudSyncBinder extends Binder {
		/**
		 * Returns the service object itself, which works only for a client in the same process.
		 */
		public CloudSyncService getService() {
			return CloudSyncService.this;
		}
	}

	private final IBinder mBinder = new CloudSyncBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void startCloudSync(int cloudSyncId, OnCloudSyncListener listener) {
		new CloudSyncAsyncTask(cloudSyncId, listener).execute();
	}

	class CloudSyncAsyncTask extends AsyncTask<Void, Void, Void> {

		private int cloudSyncId;
		private OnCloudSyncListener listener;

		CloudSyncAsyncTask(int cloudSyncId, OnCloudSyncListener listener) {
			this.cloudSyncId = cloudSyncId;
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// This is the same UserData object the screens change, so storeCloudData's writes are
			// visible to them directly.
			UserData userData = UserConfig.getUserData();
			List<NameValuePair> listNamePairs = new ArrayList<NameValuePair>();
			listNamePairs.add(new BasicNameValuePair("oauth_token", userData.getAddingToken()));
			listNamePairs.add(new BasicNameValuePair("dataId", String.valueOf(cloudSyncId)));
			try {
				// getLocalData runs before the request, so a JSONException there skips the post
				// altogether.
				listNamePairs.add(new BasicNameValuePair("data", getLocalData(userData)));
				listNamePairs.add(new BasicNameValuePair("modifyTime", String.valueOf(getLocalModifyTime(userData))));
				String result = AdHttpUtils.httpPost(SYNC_URL, listNamePairs, getApplicationContext());
				// An empty or null reply stores nothing, but the listener still fires.
				if (TextUtils.isEmpty(result)) {
					return null;
				}
				JSONObject resultJson = new JSONObject(result);
				if (!resultJson.has("error_code")) {
					// getString and getLong throw if data or syncTime is missing. The catch below
					// then leaves the local data as it was.
					storeCloudData(userData, resultJson.getString("data"), resultJson.getLong("syncTime"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Fires after success, after an error reply and after a parse failure alike.
			if (listener != null) {
				listener.onCloudSyncFinished(cloudSyncId);
			}
		}

		private long getLocalModifyTime(UserData userData) {
			// The default branch serves every id other than 10001 and 10003.
			switch (cloudSyncId) {
			case 10001:
				return userData.getLastLocalModifyTimeUser();
			case 10003:
				return userData.getLastLocalModifyTimeCjrl();
			default:
				return userData.getLastLocalModifyTimeToolsCollection();
			}
		}

		private String getLocalData(UserData userData) throws JSONException {
			switch (cloudSyncId) {
			case 10001:
				// These keys must match those read back in storeCloudData, or synced fields would
				// come back empty.
				JSONObject user = new JSONObject();
				user.put("nickname", userData.getNickName());
				user.put("duedate", userData.getDuedateString());
				user.put("mode", userData.getMode());
				user.put("birthdayBaby", userData.getBirthDayBabyString());
				return user.toString();
			case 10003:
				JSONArray cjrls = new JSONArray();
				// Only each row's time is sent. The row id and uuid are dropped, and the uuid is
				// restored on store.
				Cursor cursor = getContentResolver().query(CjrlColumns.CONTENT_URI, null, CjrlColumns.UUID + " = ?",
						new String[] { String.valueOf(userData.getAddingId()) }, CjrlColumns.DEFAULT_SORT_ORDER);
				if (cursor != null) {
					for (CjrlData data : CjrlData.getDataListFromCursor(cursor)) {
						// Two rows with times "1000" and "2000" become
						// [{"time":"1000"},{"time":"2000"}].
						cjrls.put(new JSONObject().put("time", data.getTime()));
					}
					cursor.close();
				}
				return cjrls.toString();
			default:
				String tools = userData.getToolsCollection();
				// An unset collection is sent as "[]", so the backend always receives a JSON
				// array.
				return TextUtils.isEmpty(tools) ? "[]" : tools;
			}
		}

		private void storeCloudData(UserData userData, String data, long syncTime) throws JSONException {
			switch (cloudSyncId) {
			case 10001:
				// Missing keys come back as "" or 0 through optString and optInt, so they
				// overwrite the local value rather than keeping it.
				JSONObject user = new JSONObject(data);
				userData.setNickName(user.optString("nickname"));
				userData.setDuedateString(user.optString("duedate"));
				userData.setMode(user.optInt("mode"));
				userData.setBirthDayBabyString(user.optString("birthdayBaby"));
				userData.setLastCloudSyncTimeUser(syncTime);
				break;
			case 10003:
				JSONArray cjrls = new JSONArray(data);
				ContentResolver resolver = getContentResolver();
				String uuid = String.valueOf(userData.getAddingId());
				// All of the account's rows are deleted and the cloud array is inserted in their
				// place. An empty array leaves the account with no check-ups.
				resolver.delete(CjrlColumns.CONTENT_URI, CjrlColumns.UUID + " = ?", new String[] { uuid });
				for (int i = 0; i < cjrls.length(); i++) {
					ContentValues values = new ContentValues();
					values.put(CjrlColumns.UUID, uuid);
					// getString also accepts a numeric time and stores it as text, matching
					// CjrlData's string time.
					values.put(CjrlColumns.TIME, cjrls.getJSONObject(i).getString("time"));
					resolver.insert(CjrlColumns.CONTENT_URI, values);
				}
				userData.setLastCloudSyncTimeCjrl(syncTime);
				break;
			default:
				// The reply is stored as given. BaseToolsActivity reads any value that does not
				// parse as an empty collection.
				userData.setToolsCollection(data);
				userData.setLastCloudSyncTimeToolsCollection(syncTime);
				break;
			}
			// A single write after any branch persists the new values and the sync time together.
			UserConfig.updateUserDataBase(getApplicationContext());
		}
	}
}
