package com.draronia.zipt.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.draronia.zipt.ZiptApp;

/**
 * The reminder alarm for a sign-up left unfinished.
 */
public class SignUpAlarmManager {

    private static final String ACTION_WAKE_UP = "com.draronia.zipt.SIGN_UP_WAKE_UP";
    private static final int REQUEST_CODE = 7331;

    /**
     * Cancels the reminder, if one is set, once the user gets on with signing up.
     */
    public static void cancelWakeUpSignal() {
        Context context = ZiptApp.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_WAKE_UP);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
            pendingIntent.cancel();
        }
    }
}
