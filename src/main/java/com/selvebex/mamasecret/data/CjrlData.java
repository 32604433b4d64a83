/*
 * Holds one check-up row. getDataListFromCursor turns a whole cursor into a list and leaves
 * closing it to the caller.
 */
package com.selvebex.mamasecret.data;

import android.database.Cursor;

import com.selvebex.mamasecret.provider.Provider.CjrlColumns;

import java.util.ArrayList;

/** One check-up of an account: a row of the provider's cjrl table, its time in milliseconds as text. */
public class CjrlData {

	/**
	 * Set only when built from a cursor. Objects made through the constructor keep id 0.
	 */
	private int id;
	private int uuid;
	private String time;

	public CjrlData(int uuid, String time) {
		this.uuid = uuid;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public int getUuid() {
		return uuid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public static ArrayList<CjrlData> getDataListFromCursor(Cursor cursor) {
		ArrayList<CjrlData> list = new ArrayList<CjrlData>();
		// An empty cursor gives an empty list. Column indices are looked up on every row, so the
		// column order of the query does not matter.
		if (cursor.moveToFirst()) {
			do {
				CjrlData data = new CjrlData(cursor.getInt(cursor.getColumnIndex(CjrlColumns.UUID)),
						cursor.getString(cursor.getColumnIndex(CjrlColumns.TIME)));
				// id is assigned directly because the constructor takes no id.
				data.id = cursor.getInt(cursor.getColumnIndex(CjrlColumns._ID));
				list.add(data);
			} while (cursor.moveToNext());
		}
		return list;
	}
}
