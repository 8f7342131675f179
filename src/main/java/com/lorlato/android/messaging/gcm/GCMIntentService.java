package com.lorlato.android.messaging.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorlato.android.utils.PCLogger;

/**
 * Handles intents passed on by GCMBroadcastReceiver and shows the "msg" extra of regular GCM
 * messages as a system notification.
 */
public class GCMIntentService extends IntentService {

	// The notification resource ID which is used for displaying on the push message
	public static int NOTIFICATION_ICON = android.R.drawable.ic_dialog_info;
	// The target activity which can be set to open when the user touches the push message
	public static Class targetActivityClass = null;

	/**
	 * Every message is posted under this one ID, so a new message replaces the previous
	 * notification instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1000;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder builder;

	public GCMIntentService() {
		super("com.lorlato.android.messaging.gcm.GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		PCLogger.d("LorlaToAndroidSDK", "GCMIntentService.onHandleIntent");

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The message type is read from the intent received by the BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only regular GCM messages are posted as a notification.
			if ("gcm".equals(messageType)) {
				// Post notification of received message.
				sendNotification(extras.getString("msg"));
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		// validate input message
		if(msg == null) {
			PCLogger.d("LorlaToAndroidSDK", "[GCMIntentService.sendNotification] Invalid message");
			return;
		}

		// Show the notification in system tray
		mNotificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);

		PCLogger.d("LorlaToAndroidSDK", "sendNotification, message: " + msg);

		// The notification title is the application's label, not anything taken from the message.
		String appName = getResources().getString(getApplicationContext().getApplicationInfo().labelRes);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(NOTIFICATION_ICON)
				.setContentTitle(appName).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);

		// With no target activity set, the notification has no content intent, so touching it
		// opens nothing.
		if(targetActivityClass != null) {
			// Request code 0 and flags 0: repeated messages get the same PendingIntent for an
			// equal Intent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, targetActivityClass), 0);
			mBuilder.setContentIntent(contentIntent);
		}

		Notification notification = mBuilder.build();

		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
}
