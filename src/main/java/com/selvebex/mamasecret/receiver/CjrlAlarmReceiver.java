/*
 * Runs when the check-up alarm fires and posts one notification that opens the check-up screen
 * when tapped.
 */
package com.selvebex.mamasecret.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bridelin.aniueer.R;
import com.selvebex.mamasecret.activity.CjrlMainActivity;

/** The check-up alarm set by CommonUtil.setAlarm: tells the user of the check-up. */
public class CjrlAlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_CJRL_ALARM = "com.selvebex.mamasecret.CJRL_ALARM";
	private static final String CHANNEL_ID = "cjrl";
	private static final int NOTIFICATION_ID = 10003;

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// API 26 and later need a channel. Creating one with an existing id again does not
			// make a second channel.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.cjrl_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// A tap opens CjrlMainActivity, and setAutoCancel removes the notification at the same
		// time.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, CjrlMainActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.cjrl_notification_title))
				.setContentText(context.getString(R.string.cjrl_notification_text))
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The fixed id means a later alarm replaces an earlier notification that is still showing.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
