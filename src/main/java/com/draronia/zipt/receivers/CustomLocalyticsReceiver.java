/*
 * Handles registration intents, where it reads the registration id, and push intents marked by an
 * "ll" extra. For a push with a "deeplink" extra, it copies the link's query parameters into
 * extras on a HomeActivity intent and wraps that in a pending intent. It then posts a notification
 * built in one of three ways depending on the platform version. Pushes with no deeplink, or with a
 * screen value that does not parse, post nothing.
 */
package com.draronia.zipt.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.R;

/**
 * Receiver for Localytics push notifications that open a deep-linked screen.
 */
public class CustomLocalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {


        // Assumes the intent has an action; the else branch likewise assumes it has extras, since
        // getExtras() is used without a null check.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            final String registrationId = intent.getStringExtra("registration_id");

            if (!TextUtils.isEmpty(registrationId)) {

            }

        } else if (intent.getExtras().containsKey("ll")) {

            // Fallback text used when the push has no "message" extra; it becomes the content and
            // big text from API 16 up.
            String msg = "Check out Zipt!";
            if(intent.getExtras().containsKey("message")){
                msg = intent.getStringExtra("message");
            }

            if(intent.getExtras().containsKey("deeplink")){
                String deeplinkUrl = intent.getStringExtra("deeplink");
                Uri ll_deeplink = Uri.parse(deeplinkUrl);
                // The link must carry a numeric screen query parameter, or no notification is shown.
                // For example, "?screen=8&countryName=X&countryCode=Y" gives openScreen 8.
                int openScreen;
                try {
                    openScreen = Integer.valueOf(ll_deeplink.getQueryParameter("screen"));
                } catch (NumberFormatException e) {
                    // A missing "screen" parameter also lands here, because Integer.valueOf(null)
                    // throws NumberFormatException; nothing is logged.
                    return;
                }
                NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                Intent pushIntent = new Intent(context, HomeActivity.class);
                pushIntent.putExtra("from_push_localytics", true);
                pushIntent.putExtra("Screen", openScreen);
                // setFlags replaces any flags and addFlags then adds, so the intent ends with
                // CLEAR_TOP, NEW_TASK and CLEAR_TASK. NEW_TASK is needed to start an activity from
                // a receiver's context, and together with CLEAR_TASK it starts HomeActivity in a
                // freshly cleared task.
                pushIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // A missing country parameter is stored as a null extra rather than being left
                // out.
                if(openScreen == 8){
                    pushIntent.putExtra("ExtraCountryName", ll_deeplink.getQueryParameter("countryName"));
                    pushIntent.putExtra("ExtraCountryCode", ll_deeplink.getQueryParameter("countryCode"));
                }
                if(openScreen == 4){
                    pushIntent.putExtra("AmbassadorId", ll_deeplink.getQueryParameter("ambassadorId"));
                    // A non-numeric "ask" value throws NumberFormatException out of onReceive,
                    // because this parse, unlike the one for screen, is not caught.
                    if(ll_deeplink.getQueryParameter("ask") != null){
                        pushIntent.putExtra("AskAmbassador", Integer.valueOf(ll_deeplink.getQueryParameter("ask")));
                    }
                }
                // FLAG_ONE_SHOT lets this pending intent be sent only once. The request code is
                // fixed, so FLAG_UPDATE_CURRENT puts this push's extras on a pending one not yet sent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 99,
                        pushIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

                // Light pattern shared by all three builds: on for 2000 ms, then off for 5000 ms,
                // repeating.
                int led_color = 0x43a5da;
                int led_ON = 2000;
                int led_OFF = 5000;
                // An android.resource URI inside this app's package; the same sound is set on
                // every build path.
                Uri sound = Uri.parse("android.resource://"
                        + context.getPackageName() + "/2131165186");

                Notification notsound;
                // From API 21 the notification also gets the promo category and high priority. The
                // API 16 branch sets a ticker instead, and both branches show the full message
                // through BigTextStyle.
                if (Build.VERSION.SDK_INT >= 21) { // Release Build.VERSION_CODES.LOLLIPOP (Android 5.0)
                    Notification.Builder mBuilder =
                            new Notification.Builder(context);
                    mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
                    mBuilder.setWhen(System.currentTimeMillis());
                    mBuilder.setCategory(Notification.CATEGORY_PROMO);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentText(msg);
                    mBuilder.setPriority(Notification.PRIORITY_HIGH);
                    mBuilder.setStyle(new Notification.BigTextStyle().bigText(msg));
                    mBuilder.setSmallIcon(R.drawable.img_intro_logo);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher));
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    mBuilder.setLights(led_color, led_ON, led_OFF);
                    mBuilder.setSound(sound);

                    notsound = mBuilder.build();
                } else if (Build.VERSION.SDK_INT >= 16) {
                    Notification.Builder mBuilder =
                            new Notification.Builder(context);
                    mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
                    mBuilder.setWhen(System.currentTimeMillis());
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setContentText(msg);
                    mBuilder.setStyle(new Notification.BigTextStyle().bigText(msg));
                    mBuilder.setTicker(msg);
                    mBuilder.setSmallIcon(R.drawable.img_intro_logo);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher));
                    mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                    mBuilder.setLights(led_color, led_ON, led_OFF);
                    mBuilder.setSound(sound);

                    notsound = mBuilder.build();

                } else {

                    // Below API 16 only the icon, title and intent go through the builder, so the
                    // message text is not shown. Vibration, lights, auto-cancel and sound are
                    // written straight to the public fields of the built notification.
                    Notification.Builder mBuilder =
                            new Notification.Builder(context);
                    mBuilder.setSmallIcon(R.drawable.img_intro_logo)
                            .setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentIntent(pendingIntent);


                    notsound = mBuilder.getNotification();
                    notsound.defaults = Notification.DEFAULT_VIBRATE;
                    notsound.ledARGB = led_color;
                    notsound.ledOnMS = led_ON;
                    notsound.ledOffMS = led_OFF;
                    notsound.flags = Notification.FLAG_AUTO_CANCEL;
                    notsound.sound = sound;
                }

                // The id is fixed at 0, so a new push replaces any of these notifications still
                // showing, just as the fixed request code 99 is reused for its pending intent.
                mNotificationManager.notify(0,
                        notsound);


            }

        }
    }
}
