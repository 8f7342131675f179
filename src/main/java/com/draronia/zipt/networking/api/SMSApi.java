/*
 * Sends one paid SMS by posting the number and text as form fields to api/sms with bearer headers;
 * a 401 leads to one GlobalLogin and a retry. When the answer carries a balance, UsersSpice saves
 * it to the local user record. The request's result is the answer's success flag.
 */
package com.draronia.zipt.networking.api;

import android.content.Context;
import android.text.TextUtils;

import com.draronia.zipt.database.spice.UsersSpice;
import com.draronia.zipt.models.crm.MeApiResponse;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Paid SMS sent through the CRM to a number that is not on Zipt.
 */
public class SMSApi {

    /**
     * Sends one SMS. The room id of an SMS chat is the receiver's number. The answer carries the
     * user with the balance left, which is stored locally. True when the server sent it.
     */
    public static class SendSMS extends CustomSpiceRequest<Boolean> {
        /**
         * Needed only for the local database write after the send.
         */
        private Context context;
        private String message;
        private String phoneNumber;

        public SendSMS(Context context, String message, String roomId) {
            super(Boolean.class);
            this.context = context;
            this.message = message;
            // The room id is stored as is as the receiver's number; no characters are stripped
            // here.
            this.phoneNumber = roomId;
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            MeApiResponse responseValue = null;

            try {
                responseValue = sendSMS();
            } catch (HttpClientErrorException e) {
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        // This retry is outside the catch, so its own failure reaches the caller
                        // as an exception.
                        responseValue = sendSMS();
                    } else {
                        throw e;
                    }
                } else {
                    // Any other client error reaches the caller as an exception, not as false.
                    throw e;
                }
            }

            // The balance is saved even when success is false, as long as the answer holds a
            // non-empty one; a missing or empty balance leaves the stored value untouched.
            if (responseValue != null && responseValue.data != null && !TextUtils.isEmpty(responseValue.data.balance)) {
                // Only the balance argument is non-null.
                UsersSpice.saveMeDataToLocalDB(context, null, null, null, null, null, null, null, null, null, null, null, null,
                        responseValue.data.balance, null, null, null);
            }

            // False covers both a missing body and an answer whose success flag is false.
            return responseValue != null && responseValue.success;
        }

        private MeApiResponse sendSMS() throws URISyntaxException {
            final String url = Tools.getBaseUrl() + "api/sms";
            URI uri = new URI(url);

            // LinkedMultiValueMap keeps phoneNumber before message in the form body.
            MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<>();
            postParameters.add("phoneNumber", phoneNumber);
            postParameters.add("message", message);

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(postParameters, getCRMBearerAuthorizationHeaders());

            ResponseEntity<MeApiResponse> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    MeApiResponse.class);

            return result.getBody();
        }
    }
}
