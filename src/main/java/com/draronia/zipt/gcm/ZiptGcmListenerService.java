/*
 * Receives push messages for the app, writes every key and value to the debug log, then sends each
 * message to one handler. A bundle with an "mp_message" key goes to HandleMixpanelURLActivity. Any
 * other bundle is routed by its "pushType" string, read as an integer, to the matching PushHandle
 * method, which gets the JSON text from the "message" key. Nothing keeps state between calls, so
 * each push is handled on its own.
 */
package com.draronia.zipt.gcm;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.draronia.zipt.utils.HandleMixpanelURLActivity;

import java.util.Set;

public class ZiptGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Logs the whole bundle first, so every push can be seen in the debug output, even ones
        // that no branch below handles.
        Log.d("SINEK", "received push " + data.toString());
        //Print push message
        Set<String> keys = data.keySet();
        for (String key : keys) {
            Log.d("SINEK", String.format("data: %s value: %s", data.get(key).toString(), key));
        }

        // The Mixpanel check runs before pushType is read, so a bundle that has both keys is
        // handled only as a Mixpanel notification.
        if (data.containsKey("mp_message")) {
            HandleMixpanelURLActivity.showNotificationFromMixpanel(data, this);
        } else {
            String pushType = (String) data.get("pushType");
            // If pushType is null or empty, no PushHandle method is called.
            if (TextUtils.isEmpty(pushType)) {
                if (data.containsKey("data")) {
                    String msg = (String) data.get("data");
                }
            } else {
                // pushType must be a decimal integer string. For example, "101" selects the bonus
                // handler. A value with no case here, such as "2", matches nothing and the push is
                // dropped silently.
                switch (Integer.parseInt(pushType)) {
                    // Each case reads the same "message" key and calls its handler only when that
                    // key is present. A push without a message does nothing, even for a known
                    // type.
                    case 100:
                        String jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handleDefaultPushNotification(jsonMessage, this);
                        }
                        break;
                    case 1:
                        jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handlePushNewMessageNotification(jsonMessage, this);
                        }
                        break;
                    case 101:
                        jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handlePushBonusNotification(jsonMessage, this);
                        }
                        break;
                    case 102:
                        jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handleAmbassadorQNANotification(jsonMessage, this);
                        }
                        break;
                    case 103:
                        jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handleAmbassadorQuestionAnsweredNotification(jsonMessage, this);
                        }
                        break;
                    // Type 104 still needs a "message" value to be present, but its handler
                    // receives only the service context, not the JSON.
                    case 104:
                        jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handleNewAmbassadorNotification(this);
                        }
                        break;
                    case 105:
                        jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handleAmbassadorNewQuestionNotification(jsonMessage, this);
                        }
                        break;
                    case 106:
                        jsonMessage = (String) data.get("message");
                        if (jsonMessage != null) {
                            PushHandle.handleNewContactNotification(jsonMessage, this);
                        }
                        break;
                }
            }
        }
    }
}
