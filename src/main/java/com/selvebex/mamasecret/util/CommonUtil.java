/*
 * Shared helpers for time text, forum replies, the account lookup after login and the check-up
 * alarm. getUserInfo joins the network and the account: it fills the in-memory UserData and calls
 * UserConfig.init, which writes it to the provider. setAlarm and cancelAlarm build the same
 * PendingIntent, so the second undoes the first.
 */
package com.selvebex.mamasecret.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selvebex.mamasecret.ad.AdHttpUtils;
import com.selvebex.mamasecret.data.UserData;
import com.selvebex.mamasecret.data.YmtcResultData;
import com.selvebex.mamasecret.receiver.CjrlAlarmReceiver;
import com.selvebex.mamasecret.settings.UserConfig;

public class CommonUtil {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	public static final long dayTimeInMillis = 24 * 60 * 60 * 1000L;
	/** 280 days: the due date after the last menstruation. */
	public static long duedateTimeInMillis = 24192000000L;

	/** Parses a time in the given pattern; 0 when it is empty or does not parse. */
	public static long StringTime2LongTime(String pattern, String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			// A new formatter on each call, with a fixed Chinese locale, so the result does not
			// depend on the device language.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			// 0 here cannot be told apart from a time that parses to the epoch.
			return 0;
		}
	}

	public static String LongTime2StringTime(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/** Midnight at the start of today. */
	public static long getToadyLongTime() {
		// Uses the device's default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * A forum reply is an error when it is empty or carries an error_code; the error type is that
	 * code, or 0 when nothing came back.
	 */
	public static YmtcResultData handleYmtcResult(String result, Context context) {
		if (TextUtils.isEmpty(result)) {
			return new YmtcResultData(true, 0);
		}
		try {
			// A reply that is not an object, such as an array or plain text, is taken as a
			// success.
			if (result.trim().startsWith("{")) {
				JSONObject json = new JSONObject(result);
				if (json.has("error_code")) {
					return new YmtcResultData(true, json.getInt("error_code"));
				}
			}
		} catch (JSONException e) {
			// Text that starts with "{" but does not parse counts as an error of type 0.
			return new YmtcResultData(true, 0);
		}
		return new YmtcResultData(false, 0);
	}

	/**
	 * Fetches the account behind a token and makes it the current one: token, uid and nickname.
	 * Runs on a background thread; returns whether the account was stored.
	 */
	public static boolean getUserInfo(Context context, String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oauth_token", token));
		String result = AdHttpUtils.httpPost("https://api.service.example/account/get_user_info", params, context);
		if (handleYmtcResult(result, context).isError()) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(result);
			UserData userData = UserConfig.getUserData();
			userData.setAddingToken(token);
			userData.setAddingId(json.getInt("uid"));
			userData.setNickName(json.getString("nickname"));
			// UserConfig has already loaded for this application context by this point, so this
			// call stores the account and updates the forum UUID preference.
			UserConfig.init(context);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Sets the one check-up reminder alarm; setting it again replaces it. */
	public static void setAlarm(Context context, long time) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context));
	}

	public static void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getAlarmIntent(context));
	}

	private static PendingIntent getAlarmIntent(Context context) {
		Intent intent = new Intent(CjrlAlarmReceiver.ACTION_CJRL_ALARM).setClass(context, CjrlAlarmReceiver.class);
		// The same request code 0 and the same intent give the same PendingIntent, so set replaces
		// the earlier alarm and cancel finds it.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** A comment row's floor and time, e.g. "2楼  2016-03-05 14:20" for the second; createTime in seconds. */
	public static String getYmtcTime(int position, String createTime) {
		// Position 0 with createTime "100" gives "1楼  " followed by the text for 100000 ms. A
		// createTime that is not a number throws NumberFormatException.
		return (position + 1) + "楼  " + getYmkkTime(String.valueOf(Long.valueOf(createTime) * 1000));
	}

	/** A time in milliseconds as the message rows show it. */
	public static String getYmkkTime(String time) {
		return LongTime2StringTime("yyyy-MM-dd HH:mm", Long.valueOf(time));
	}
}
