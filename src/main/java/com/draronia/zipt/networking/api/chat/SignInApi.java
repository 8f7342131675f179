/*
 * Signs this device in with the messenger server. It posts the device's Android id, the stored
 * phone number and, when a user is loaded, the user's name to user/signin, authorized with the CRM
 * bearer headers, and returns the parsed SigninUUID answer.
 */
package com.draronia.zipt.networking.api.chat;

import android.content.Context;
import android.provider.Settings;

import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.database.models.GlobalMe;
import com.draronia.zipt.models.chat.signin.SigninUUID;
import com.draronia.zipt.networking.NetworkUtils;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * Sign-in to the messenger server, which gives the chat token (Me.chatToken).
 */
public class SignInApi {

    /**
     * Signs this device (its Android id) in for the signed-up number. The CRM access token vouches
     * for the number. The token comes back in data.token.
     */
    public static class SignInUUID extends CustomSpiceRequest<SigninUUID> {
        /**
         * Used only to reach the content resolver when reading Settings.Secure.ANDROID_ID.
         */
        private Context context;

        public SignInUUID(Context context) {
            super(SigninUUID.class);
            this.context = context;
        }

        @Override
        public SigninUUID loadDataFromNetwork() throws Exception {
            URI uri = new URI(ConversationApi.MESSENGER_URL + "user/signin");

            Map<String, Object> body = new HashMap<>();
            body.put("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // The number is read from the app's shared preferences under "my_phone_number" and
            // passed through Tools.replaceAllNonDigit before it is sent.
            body.put("telNumber", Tools.replaceAllNonDigit(ZiptApp.getSharedPreferences().getCustomString("my_phone_number")));
            // The "name" field is left out of the body entirely when no user is loaded.
            if (GlobalMe.getMe() != null) {
                body.put("name", GlobalMe.getMe().getName());
            }

            HttpHeaders headers = getCRMBearerAuthorizationHeaders();
            // The JSON content type is set on top of the CRM headers so the map body is written as
            // JSON by the Jackson converter.
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<Map<String, Object>> requestEntity = new HttpEntity<>(body, headers);

            ResponseEntity<SigninUUID> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    SigninUUID.class);

            // Returns the parsed body; an error status throws from exchange instead.
            return result.getBody();
        }
    }
}
