/*
 * Stores the app's data in one SQLite file, in three tables: the account, check-ups and read forum
 * message ids. Each table answers a whole-table URI and a single-row URI. table() maps a URI to
 * its table, where() adds the row filter, and every write notifies the URI it was given so that
 * open cursors reload. The schema is built once when the file is first created.
 */
package com.selvebex.mamasecret.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.selvebex.mamasecret.provider.Provider.CjrlColumns;
import com.selvebex.mamasecret.provider.Provider.UserColumns;
import com.selvebex.mamasecret.provider.Provider.YmtcMessageColumns;

/**
 * The app's content provider under Provider.AUTHORITY: one SQLite table for each data set the
 * screens keep, a URI "table" for the whole table and "table/#" for one row.
 */
public class DataProvider extends ContentProvider {

	private static final String DATABASE_NAME = "mamasecret.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Table i gets match code 2i for its whole-table URI and 2i+1 for its row URI. For example,
	 * the Cjrl table at index 1 answers 2 and 3.
	 */
	private static final String[] TABLES = { UserColumns.TABLE_NAME, CjrlColumns.TABLE_NAME,
			YmtcMessageColumns.TABLE_NAME };
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			sUriMatcher.addURI(Provider.AUTHORITY, TABLES[i], i * 2);
			sUriMatcher.addURI(Provider.AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
		}
	}

	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each join puts the type between names, and the literal after the join types the last
			// name. The listed names become TEXT columns, then INTEGER columns that default to 0.
			db.execSQL("CREATE TABLE " + UserColumns.TABLE_NAME + " (" + UserColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ TextUtils.join(" TEXT, ", new String[] { UserColumns.NICK_NAME, UserColumns.DUEDATE,
							UserColumns.MODE, UserColumns.WEIGHT, UserColumns.HEIGHT, UserColumns.BD_TOKEN,
							UserColumns.ADDING_TOKEN, UserColumns.QQ_TOKEN, UserColumns.WX_TOKEN,
							UserColumns.WB_TOKEN, UserColumns.BD_NAME, UserColumns.QQ_NAME,
							UserColumns.WX_NAME, UserColumns.WB_NAME, UserColumns.BIRTHDAY_BABY,
							UserColumns.BIRTHDAY_MAMA, UserColumns.LOCATION, UserColumns.AVATAR_URL,
							UserColumns.TOOLS_COLLECTION })
					+ " TEXT, "
					+ TextUtils.join(" INTEGER DEFAULT 0, ", new String[] { UserColumns.BD_ISBIND,
							UserColumns.QQ_ISBIND, UserColumns.WX_ISBIND, UserColumns.WB_ISBIND,
							UserColumns.ADDING_ID, UserColumns.GENDER_BABY, UserColumns.MODIFY_TIME_BBMZ,
							UserColumns.MODIFY_TIME_DXJL, UserColumns.MODIFY_TIME_GS, UserColumns.MODIFY_TIME_TD,
							UserColumns.MODIFY_TIME_SGTZ, UserColumns.MODIFY_TIME_CJDA,
							UserColumns.MODIFY_TIME_CJRL, UserColumns.MODIFY_TIME_DCB,
							UserColumns.MODIFY_TIME_BBYM, UserColumns.MODIFY_TIME_USER,
							UserColumns.MODIFY_TIME_YMRJ, UserColumns.MODIFY_TIME_TOOLS_COLLECTION,
							UserColumns.SYNC_TIME_BBMZ, UserColumns.SYNC_TIME_DXJL, UserColumns.SYNC_TIME_GS,
							UserColumns.SYNC_TIME_TD, UserColumns.SYNC_TIME_SGTZ, UserColumns.SYNC_TIME_CJDA,
							UserColumns.SYNC_TIME_CJRL, UserColumns.SYNC_TIME_DCB, UserColumns.SYNC_TIME_BBYM,
							UserColumns.SYNC_TIME_USER, UserColumns.SYNC_TIME_YMRJ,
							UserColumns.SYNC_TIME_TOOLS_COLLECTION })
					+ " INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE " + CjrlColumns.TABLE_NAME + " (" + CjrlColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + CjrlColumns.UUID + " TEXT, " + CjrlColumns.TIME
					+ " TEXT);");
			db.execSQL("CREATE TABLE " + YmtcMessageColumns.TABLE_NAME + " (" + YmtcMessageColumns._ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + YmtcMessageColumns.MESSAGEID + " TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// The helper does not open the file here; it is created or opened on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	private String table(Uri uri) {
		// Integer division recovers the table index, so code 3 gives TABLES[1]. NO_MATCH is -1,
		// which lands in the exception.
		int match = sUriMatcher.match(uri);
		if (match < 0) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return TABLES[match / 2];
	}

	/** For a "table/#" URI, narrows the selection to that row. */
	private String where(Uri uri, String selection) {
		// Even codes are whole-table URIs and keep the caller's selection. For a row URI ending in
		// 5 with selection "x=1", the result is the id clause for 5 followed by " AND (x=1)".
		if (sUriMatcher.match(uri) % 2 == 0) {
			return selection;
		}
		String byId = Provider.UserColumns._ID + "=" + ContentUris.parseId(uri);
		return TextUtils.isEmpty(selection) ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public String getType(Uri uri) {
		// Called only so that an unknown URI throws here as well.
		table(uri);
		return sUriMatcher.match(uri) % 2 == 0 ? Provider.CONTENT_TYPE : Provider.CONTENT_ITEM_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = mOpenHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
				selectionArgs, null, null, sortOrder);
		// Lets the cursor be told to reload when notifyChange is later sent for this URI.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowId = mOpenHelper.getWritableDatabase().insert(table(uri), null, values);
		// SQLiteDatabase.insert returns -1 when the row could not be added.
		if (rowId < 0) {
			return null;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
		// Notifies even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
