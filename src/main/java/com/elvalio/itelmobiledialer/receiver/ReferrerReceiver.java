/*
 * Turns an incoming Play Store referrer broadcast into an in-process deep-link broadcast. The App
 * Invite library extracts the referral into a bundle, which is attached when present. The intent
 * is then sent through LocalBroadcastManager under the action named by the action_deep_link string
 * resource.
 */
package com.elvalio.itelmobiledialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.appinvite.AppInviteReferral;
import com.draronia.zipt.R;

public class ReferrerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intent pushedIntent = new Intent(context.getString(R.string.action_deep_link));

        Bundle extras = AppInviteReferral.addPlayStoreReferrerToIntent(intent, new Intent()).getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE");

        // The deep-link broadcast is sent even when no referral bundle was found.
        if (extras != null)
        {
            pushedIntent.putExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE", extras);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(pushedIntent);

    }
}
