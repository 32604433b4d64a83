/*
 * Helpers over the provider for check-ups and read forum messages. Every check-up write also
 * stamps the local check-up modify time, both on the in-memory account and in the stored account
 * row, so that time always follows the data.
 */
package com.selvebex.mamasecret.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.selvebex.mamasecret.data.CjrlData;
import com.selvebex.mamasecret.data.YmtcMessageData;
import com.selvebex.mamasecret.provider.Provider.CjrlColumns;
import com.selvebex.mamasecret.provider.Provider.UserColumns;
import com.selvebex.mamasecret.provider.Provider.YmtcMessageColumns;
import com.selvebex.mamasecret.settings.UserConfig;

import java.util.ArrayList;
import java.util.HashSet;

public class ProviderUtil {

	/** Adds a check-up; -1 when the account already has one on that day. */
	public static long addCjrlData(ContentResolver resolver, CjrlData data) {
		// A row with the same uuid and time counts as a duplicate.
		Cursor cursor = resolver.query(CjrlColumns.CONTENT_URI, null, CjrlColumns.UUID + " = ? AND "
				+ CjrlColumns.TIME + " = ?", new String[] { String.valueOf(data.getUuid()), data.getTime() }, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				return -1;
			}
		}
		ContentValues values = new ContentValues();
		values.put(CjrlColumns.UUID, data.getUuid());
		values.put(CjrlColumns.TIME, data.getTime());
		Uri uri = resolver.insert(CjrlColumns.CONTENT_URI, values);
		// A failed insert also gives -1, the same as a duplicate, and leaves the modify time
		// untouched.
		if (uri == null) {
			return -1;
		}
		markCjrlModified(resolver);
		return ContentUris.parseId(uri);
	}

	public static int updateCjrlDataFalse(ContentResolver resolver, String id, ContentValues values) {
		// Appending the id makes a row URI, so only that row is updated. The modify time is
		// stamped even when no row matched.
		int count = resolver.update(Uri.withAppendedPath(CjrlColumns.CONTENT_URI, id), values, null, null);
		markCjrlModified(resolver);
		return count;
	}

	/** The account's check-ups changed here: cloud sync compares this time with its sync time. */
	private static void markCjrlModified(ContentResolver resolver) {
		long now = System.currentTimeMillis();
		UserConfig.getUserData().setLastLocalModifyTimeCjrl(now);
		ContentValues values = new ContentValues();
		values.put(UserColumns.MODIFY_TIME_CJRL, now);
		// Has no selection, so every row of the user table is updated; UserConfig keeps that table
		// to one row.
		resolver.update(UserColumns.CONTENT_URI, values, null, null);
	}

	// ---- forum messages: the ids of the messages the user has read ----

	public static void addYmtcMessageInfo(ContentResolver resolver, ContentValues values) {
		resolver.insert(YmtcMessageColumns.CONTENT_URI, values);
	}

	/** The ids among the given messages that are stored as read. */
	public static ArrayList<Long> findYmtcMessageInfo(ContentResolver resolver, ArrayList<YmtcMessageData> messages) {
		HashSet<Long> wanted = new HashSet<Long>();
		for (YmtcMessageData message : messages) {
			wanted.add(message.getMessageId());
		}
		ArrayList<Long> ids = new ArrayList<Long>();
		// Reads every stored id and filters in memory through the set. An id stored twice appears
		// twice in the result; an empty list of messages gives an empty result.
		Cursor cursor = resolver.query(YmtcMessageColumns.CONTENT_URI, new String[] { YmtcMessageColumns.MESSAGEID },
				null, null, YmtcMessageColumns.DEFAULT_SORT_ORDER);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (wanted.contains(cursor.getLong(0))) {
					ids.add(cursor.getLong(0));
				}
			}
			cursor.close();
		}
		return ids;
	}
}
