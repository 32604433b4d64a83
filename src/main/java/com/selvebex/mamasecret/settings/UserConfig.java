/*
 * Keeps the current account as a static UserData and mirrors it to the provider's user table.
 * Reads go through loadUserData, writes through updateUserDataBase. init is the point where a
 * changed in-memory account is stored.
 */
package com.selvebex.mamasecret.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.provider.Provider.UserColumns;

/**
 * Holds the current account in memory and keeps it as the one row of the provider's user table.
 */
public class UserConfig {

	private static Context sContext;
	private static UserData sUserData;

	/**
	 * The first call for an application, from its onCreate, loads the stored account. Later calls
	 * store the in-memory account as the current one, as after a login.
	 */
	public static void init(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context, as after a process restart, reloads from storage
		// instead of writing.
		if (sUserData == null || appContext != sContext) {
			sContext = appContext;
			sUserData = loadUserData(sContext);
		} else {
			updateUserDataBase(sContext);
			// Keeps the forum UUID preference equal to the account's adding id.
			UiConfig.setYmtcUUID(sUserData.getAddingId());
		}
	}

	public static UserData getUserData() {
		return sUserData;
	}

	/** Forgets the account, in memory and in the provider. */
	public static void resetUserData() {
		sUserData = new UserData();
		// Deletes every row of the user table.
		sContext.getContentResolver().delete(UserColumns.CONTENT_URI, null, null);
	}

	/** Writes the in-memory account to its stored row. */
	public static void updateUserDataBase(Context context) {
		ContentValues values = sUserData.toContentValues();
		if (values.size() == 0) {
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		// The update has no selection. Only when it changes zero rows is a row inserted, so the
		// table keeps at most one row as long as writes go through here.
		if (resolver.update(UserColumns.CONTENT_URI, values, null, null) == 0) {
			resolver.insert(UserColumns.CONTENT_URI, values);
		}
	}

	private static UserData loadUserData(Context context) {
		UserData userData = new UserData();
		Cursor cursor = context.getContentResolver().query(UserColumns.CONTENT_URI, null, null, null,
				UserColumns.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Uses the first row in the table's default order; if there are no rows, the empty
				// UserData from above is kept.
				userData = new UserData(cursor);
			}
			cursor.close();
		}
		return userData;
	}

	/** Reloads the in-memory account from its stored row, off the main thread. */
	public static class UpdateUserDataAsyncTask extends AsyncTask<Void, Void, Void> {

		private Context mContext;

		public UpdateUserDataAsyncTask(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Replaces the shared reference from the background thread; nothing is notified of the
			// change.
			sUserData = loadUserData(mContext);
			return null;
		}
	}
}
