/*
 * Static getters and setters over a single private SharedPreferences file, one key per setting.
 * Each setter writes with commit(). init must run before any other call, because every method
 * reads sPrefs.
 */
package com.selvebex.mamasecret.settings;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, kept in SharedPreferences. init() runs from the Application before any
 * screen, so the static getters always have their preferences.
 */
public class UiConfig {

	private static final String PREFS_NAME = "ui_config";
	private static final String KEY_PREGNANT_TYPE = "pregnant_type";
	private static final String KEY_YMTC_UUID = "ymtc_uuid";
	private static final String KEY_YMTC_WX_TOKEN = "ymtc_wx_token";
	private static final String KEY_WECHART_LOGIN_USER_NAME = "wechart_login_user_name";
	private static final String KEY_LAST_TD_TIME = "last_td_time";
	private static final String KEY_LAST_PROVINCE = "last_province";
	private static final String KEY_LAST_CITY = "last_city";
	private static final String KEY_INSTALL_TIME = "install_time";
	private static final String KEY_LAST_MESSAGE_COUNT_TIME = "last_message_count_time";
	private static final String KEY_YMTC_LAST_COMMENT_BODY = "ymtc_last_comment_body";
	private static final String KEY_RECENT_READ_ITEMS = "recent_read_items";
	private static final String KEY_TOOL_FIRST_OPEN = "tool_first_open_";

	/**
	 * Null until init runs, so any getter called before it throws.
	 */
	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Written only when the key is missing, so the first run's time is kept from then on.
		if (!sPrefs.contains(KEY_INSTALL_TIME)) {
			sPrefs.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).commit();
		}
	}

	/** 0 until the user has chosen: 1 pregnant, 2 the baby is born. */
	public static int getPregnantType() {
		return sPrefs.getInt(KEY_PREGNANT_TYPE, 0);
	}

	public static void setPregnantType(int type) {
		sPrefs.edit().putInt(KEY_PREGNANT_TYPE, type).commit();
	}

	public static int getYmtcUUID() {
		return sPrefs.getInt(KEY_YMTC_UUID, 0);
	}

	public static void setYmtcUUID(int uuid) {
		sPrefs.edit().putInt(KEY_YMTC_UUID, uuid).commit();
	}

	public static String getYmtcWxToken() {
		return sPrefs.getString(KEY_YMTC_WX_TOKEN, "");
	}

	public static void setYmtcWxToken(String token) {
		sPrefs.edit().putString(KEY_YMTC_WX_TOKEN, token).commit();
	}

	public static String getWechartLoginUserName() {
		return sPrefs.getString(KEY_WECHART_LOGIN_USER_NAME, "");
	}

	public static void setWechartLoginUserName(String name) {
		sPrefs.edit().putString(KEY_WECHART_LOGIN_USER_NAME, name).commit();
	}

	public static long getLastTdTime() {
		return sPrefs.getLong(KEY_LAST_TD_TIME, 0L);
	}

	public static void setLastTdTime(long time) {
		sPrefs.edit().putLong(KEY_LAST_TD_TIME, time).commit();
	}

	public static String getLastProvince() {
		return sPrefs.getString(KEY_LAST_PROVINCE, "");
	}

	public static String getLastCity() {
		return sPrefs.getString(KEY_LAST_CITY, "");
	}

	public static long getInstallTime() {
		return sPrefs.getLong(KEY_INSTALL_TIME, 0L);
	}

	public static long getLastMessageCountTime() {
		return sPrefs.getLong(KEY_LAST_MESSAGE_COUNT_TIME, 0L);
	}

	public static String getYmtcLastCommentBody() {
		return sPrefs.getString(KEY_YMTC_LAST_COMMENT_BODY, "");
	}

	public static void setYmtcLastCommentBody(String body) {
		sPrefs.edit().putString(KEY_YMTC_LAST_COMMENT_BODY, body).commit();
	}

	public static boolean isItemRecentlyRead(String itemId) {
		// A missing set reads as empty, so every id reads as unread.
		return sPrefs.getStringSet(KEY_RECENT_READ_ITEMS, new HashSet<String>()).contains(itemId);
	}

	public static void recordRecentReadItem(String itemId) {
		// Copies first, because the set returned by getStringSet must not be modified. Writing a
		// new set also makes the editor see a change.
		Set<String> items = new HashSet<String>(sPrefs.getStringSet(KEY_RECENT_READ_ITEMS, new HashSet<String>()));
		items.add(itemId);
		sPrefs.edit().putStringSet(KEY_RECENT_READ_ITEMS, items).commit();
	}

	/** Whether the tool has never been opened yet, so its one-time hint is still due. */
	public static boolean isToolFirstOpen(int toolId) {
		// One key per tool, for example "tool_first_open_3" for tool 3. The default is true until
		// setToolFirstOpen stores otherwise.
		return sPrefs.getBoolean(KEY_TOOL_FIRST_OPEN + toolId, true);
	}

	public static void setToolFirstOpen(int toolId, boolean first) {
		sPrefs.edit().putBoolean(KEY_TOOL_FIRST_OPEN + toolId, first).commit();
	}
}
