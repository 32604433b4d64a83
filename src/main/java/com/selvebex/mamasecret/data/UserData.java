/*
 * Wraps one ContentValues keyed by the provider's user columns. Built from a cursor, it copies
 * every non-null column except _id as a string. Getters convert on read and give "" or 0 for
 * absent keys, and setters store typed values. toContentValues hands out a copy for the provider
 * write, so a row can be read, changed through setters and written back without listing its
 * columns.
 */
package com.selvebex.mamasecret.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.selvebex.mamasecret.provider.Provider.UserColumns;

/**
 * The current account. Its fields are the columns of the provider's user table, kept by column
 * name so that a row reads in and writes out whole.
 */
public class UserData {

	/**
	 * Strings from the cursor and typed values from the setters can share this map. The getters
	 * convert either form.
	 */
	private ContentValues mValues = new ContentValues();

	public UserData() {
	}

	/**
	 * Reads only the cursor's current row. The caller positions the cursor before calling.
	 */
	public UserData(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String column = cursor.getColumnName(i);
			// Skipping _id keeps the key out of toContentValues. Null columns stay absent, so they
			// read as "" or 0.
			if (!UserColumns._ID.equals(column) && !cursor.isNull(i)) {
				mValues.put(column, cursor.getString(i));
			}
		}
	}

	public ContentValues toContentValues() {
		// The copy lets the caller change the values it gets without touching this account.
		return new ContentValues(mValues);
	}

	private String getString(String column) {
		String value = mValues.getAsString(column);
		// Absent keys read as "", never null. The duedate, birthday and tools getters depend on
		// this.
		return value == null ? "" : value;
	}

	private long getLong(String column) {
		Long value = mValues.getAsLong(column);
		// ContentValues.getAsLong parses a stored string and gives null if it is not a number, so
		// such a value reads as 0 here.
		return value == null ? 0L : value;
	}

	public String getAddingToken() {
		return getString(UserColumns.ADDING_TOKEN);
	}

	public void setAddingToken(String token) {
		mValues.put(UserColumns.ADDING_TOKEN, token);
	}

	public int getAddingId() {
		// The stored long is narrowed to int. A value outside the int range wraps.
		return (int) getLong(UserColumns.ADDING_ID);
	}

	public void setAddingId(int id) {
		mValues.put(UserColumns.ADDING_ID, id);
	}

	public String getNickName() {
		return getString(UserColumns.NICK_NAME);
	}

	public void setNickName(String nickName) {
		mValues.put(UserColumns.NICK_NAME, nickName);
	}

	/** yyyy-MM-dd, or "" when not set. */
	public String getDuedateString() {
		return getString(UserColumns.DUEDATE);
	}

	public void setDuedateString(String duedate) {
		mValues.put(UserColumns.DUEDATE, duedate);
	}

	/** yyyy-MM-dd, or "" when not set. */
	public String getBirthDayBabyString() {
		return getString(UserColumns.BIRTHDAY_BABY);
	}

	public void setBirthDayBabyString(String birthday) {
		mValues.put(UserColumns.BIRTHDAY_BABY, birthday);
	}

	/** The pregnant type the account was last set up with: 1 pregnant, 2 the baby is born. */
	public int getMode() {
		return (int) getLong(UserColumns.MODE);
	}

	public void setMode(int mode) {
		mValues.put(UserColumns.MODE, mode);
	}

	/**
	 * Like the other Cjda, Dcb, Dxjl, Gs, Td and Ymrj times, this has no setter, so it changes
	 * only through a row read from the provider.
	 */
	public long getLastCloudSyncTimeCjda() {
		return getLong(UserColumns.SYNC_TIME_CJDA);
	}

	public long getLastLocalModifyTimeCjda() {
		return getLong(UserColumns.MODIFY_TIME_CJDA);
	}

	public long getLastCloudSyncTimeCjrl() {
		return getLong(UserColumns.SYNC_TIME_CJRL);
	}

	public void setLastCloudSyncTimeCjrl(long time) {
		mValues.put(UserColumns.SYNC_TIME_CJRL, time);
	}

	public long getLastLocalModifyTimeCjrl() {
		return getLong(UserColumns.MODIFY_TIME_CJRL);
	}

	public void setLastLocalModifyTimeCjrl(long time) {
		mValues.put(UserColumns.MODIFY_TIME_CJRL, time);
	}

	public long getLastCloudSyncTimeDcb() {
		return getLong(UserColumns.SYNC_TIME_DCB);
	}

	public long getLastLocalModifyTimeDcb() {
		return getLong(UserColumns.MODIFY_TIME_DCB);
	}

	public long getLastCloudSyncTimeDxjl() {
		return getLong(UserColumns.SYNC_TIME_DXJL);
	}

	public long getLastLocalModifyTimeDxjl() {
		return getLong(UserColumns.MODIFY_TIME_DXJL);
	}

	public long getLastCloudSyncTimeGs() {
		return getLong(UserColumns.SYNC_TIME_GS);
	}

	public long getLastLocalModifyTimeGs() {
		return getLong(UserColumns.MODIFY_TIME_GS);
	}

	public long getLastCloudSyncTimeTd() {
		return getLong(UserColumns.SYNC_TIME_TD);
	}

	public long getLastLocalModifyTimeTd() {
		return getLong(UserColumns.MODIFY_TIME_TD);
	}

	public long getLastCloudSyncTimeToolsCollection() {
		return getLong(UserColumns.SYNC_TIME_TOOLS_COLLECTION);
	}

	public void setLastCloudSyncTimeToolsCollection(long time) {
		mValues.put(UserColumns.SYNC_TIME_TOOLS_COLLECTION, time);
	}

	public long getLastLocalModifyTimeToolsCollection() {
		return getLong(UserColumns.MODIFY_TIME_TOOLS_COLLECTION);
	}

	public void setLastLocalModifyTimeToolsCollection(long time) {
		mValues.put(UserColumns.MODIFY_TIME_TOOLS_COLLECTION, time);
	}

	public long getLastCloudSyncTimeUser() {
		return getLong(UserColumns.SYNC_TIME_USER);
	}

	public void setLastCloudSyncTimeUser(long time) {
		mValues.put(UserColumns.SYNC_TIME_USER, time);
	}

	public long getLastLocalModifyTimeUser() {
		return getLong(UserColumns.MODIFY_TIME_USER);
	}

	public long getLastCloudSyncTimeYmrj() {
		return getLong(UserColumns.SYNC_TIME_YMRJ);
	}

	public long getLastLocalModifyTimeYmrj() {
		return getLong(UserColumns.MODIFY_TIME_YMRJ);
	}

	/** A JSON array of the collected tools' ids, or "" when none was ever collected. */
	public String getToolsCollection() {
		return getString(UserColumns.TOOLS_COLLECTION);
	}

	public void setToolsCollection(String toolsCollection) {
		mValues.put(UserColumns.TOOLS_COLLECTION, toolsCollection);
	}
}
