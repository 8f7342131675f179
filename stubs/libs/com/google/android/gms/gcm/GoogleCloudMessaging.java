// Stand-in for Google Cloud Messaging in Play services (play-services-gcm/-iid, not served; one stand-in for the
// whole gms family). Registration hands back the local InstanceID token.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** The "message_type" extra of a received message; plain downstream messages carry none and are "gcm". */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }

    public String register(String... senderIds) throws IOException {
        return InstanceID.getInstance(context).getToken(senderIds[0], INSTANCE_ID_SCOPE, null);
    }
}
