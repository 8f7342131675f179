/*
 * add raises a running count and re-posts one notification under a fixed id, so each new message
 * replaces the previous notification instead of stacking a new one. The count lives in a shared
 * instance, and only reset sets it back to zero, also cancelling the notification and marking the
 * messages read in ContactDatabase.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.draronia.zipt.R;
import com.elvalio.itelmobiledialer.databaseentry.ContactDatabase;
import com.elvalio.itelmobiledialer.dialer.back.RootActivityBack1;

/**
 * The one notification for unread chat messages, with their count. reset() runs when the chats
 * are shown: the messages count as read and the notification goes.
 */
public class NotificationCounter {
	private static final int NOTIFICATION_ID = 7001;
	private static final String CHANNEL_ID = "dialer_messages";
	private static NotificationCounter instance;
	private final Context context;
	private int count = 0;

	public static synchronized NotificationCounter getInstance(Context context) {
		// A new instance, with its count back at 0, replaces the old one whenever a different
		// application context is passed in.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new NotificationCounter(context.getApplicationContext());
		}
		return instance;
	}

	private NotificationCounter(Context context) {
		this.context = context;
	}

	public synchronized void add(String from, String text) {
		count++;
		Intent open = new Intent(context, RootActivityBack1.class);
		open.putExtra("hi", "");
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
		// extras; FLAG_IMMUTABLE exists only from API 23, hence the version check.
		PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		if (Build.VERSION.SDK_INT >= 26) {
			// newer systems show nothing without a channel
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			// Auto-cancel removes the notification on tap, but count keeps growing until reset
			// runs.
			notification = new Notification.Builder(context, CHANNEL_ID).setSmallIcon(R.drawable.notifiaction_icon).setContentTitle(from)
					.setContentText(text).setNumber(count).setAutoCancel(true).setContentIntent(pending).build();
		} else {
			notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notifiaction_icon).setContentTitle(from)
					.setContentText(text).setNumber(count).setAutoCancel(true).setContentIntent(pending).build();
		}
		manager.notify(NOTIFICATION_ID, notification);
	}

	public synchronized void reset() {
		count = 0;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
		ContactDatabase.getInstance(context).markMessagesRead();
	}
}
