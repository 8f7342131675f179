package com.draronia.zipt.networking.api;

import android.text.TextUtils;

import com.draronia.zipt.ZiptApp;
import com.draronia.zipt.models.crm.CredentialsVerification;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;

import java.net.URI;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Logs the signed-up user in to the CRM again with the refresh token kept from sign-up, and stores
 * the new crm_access_token.
 */
public class LoginApi {

    /**
     * Called by a request that got a 401: asks oauth/token for a new access token with the
     * request's own RestTemplate. True when a token was stored, so the caller may retry once.
     */
    public static synchronized boolean GlobalLogin(CustomSpiceRequest<?> request) throws Exception {
        String refreshToken = ZiptApp.getSharedPreferences().getCustomString("crm_refresh_token");
        if (TextUtils.isEmpty(refreshToken)) {
            return false;
        }

        final String url = Tools.getBaseUrl() + "oauth/token";
        URI uri = new URI(url);

        MultiValueMap<String, String> postParameters = new LinkedMultiValueMap<>();
        postParameters.add("grant_type", "refresh_token");
        postParameters.add("refresh_token", refreshToken);

        HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(postParameters, request.getCRMBasicAuthorizationHeaders());

        CredentialsVerification data;
        try {
            ResponseEntity<CredentialsVerification> result = request.getRestTemplate().exchange(
                    uri,
                    HttpMethod.POST,
                    requestEntity,
                    CredentialsVerification.class);
            data = result.getBody();
        } catch (HttpClientErrorException e) {
            e.printStackTrace();
            return false;
        }

        if (data != null && data.data != null && !TextUtils.isEmpty(data.data.access_token)) {
            ZiptApp.getSharedPreferences().setCustomString("crm_access_token", data.data.access_token);
            if (!TextUtils.isEmpty(data.data.refresh_token)) {
                ZiptApp.getSharedPreferences().setCustomString("crm_refresh_token", data.data.refresh_token);
            }
            return true;
        }
        return false;
    }

    /**
     * Login with the stored refresh token; true when a new access token was stored.
     */
    public static class Login extends CustomSpiceRequest<Boolean> {

        public Login() {
            super(Boolean.class);
        }

        @Override
        public Boolean loadDataFromNetwork() throws Exception {
            return GlobalLogin(this);
        }
    }
}
