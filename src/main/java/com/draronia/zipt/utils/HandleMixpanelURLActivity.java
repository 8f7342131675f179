/*
 * Bridges Mixpanel pushes to the app. The static method builds a notification whose tap intent
 * targets this activity and copies the optional link under the same extra key. onCreate then opens
 * that link in whatever app can view it, falls back to HomeActivity, and finishes at once without
 * showing a screen of its own.
 */
package com.draronia.zipt.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.draronia.zipt.HomeActivity;
import com.draronia.zipt.gcm.PushHandle;

/**
 * Shows Mixpanel pushes and, when one is tapped, opens the link it carries, or the app when it
 * carries none.
 */
public class HandleMixpanelURLActivity extends Activity {

    private static final String EXTRA_URL = "mp_cta";
    private static final int MIXPANEL_NOTIFICATION_ID = 200;

    public static void showNotificationFromMixpanel(Bundle data, Context context) {
        String message = data.getString("mp_message");
        // A push with no message text shows no notification at all.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Intent intent = new Intent(context, HandleMixpanelURLActivity.class);
        String url = data.getString(EXTRA_URL);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(EXTRA_URL, url);
        }
        PushHandle.showNotification(context, intent, message, MIXPANEL_NOTIFICATION_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra(EXTRA_URL);
        boolean opened = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                opened = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (!opened) {
            Intent home = new Intent(this, HomeActivity.class);
            // CLEAR_TOP reuses an existing HomeActivity in the task and closes any activities
            // above it.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
        }
        finish();
    }
}
