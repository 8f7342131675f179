/*
 * Fetches the bundles on sale from the CRM with a bearer-authorized GET. When the token is
 * rejected it calls LoginApi.GlobalLogin, and if that stores a new token it sends one more GET,
 * whose failure is no longer caught.
 */
package com.draronia.zipt.networking.api;

import com.draronia.zipt.models.crm.AvailableBundlesResponse;
import com.draronia.zipt.networking.spice.CustomSpiceRequest;
import com.draronia.zipt.utils.Tools;

import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Requests for the bundles the user can buy.
 */
public class BundleApi {

    /**
     * Lists the bundles on sale. A 401 triggers one GlobalLogin and a single retry.
     */
    public static class GetAvailableBundles extends CustomSpiceRequest<AvailableBundlesResponse> {

        public GetAvailableBundles() {
            super(AvailableBundlesResponse.class);
        }

        @Override
        public AvailableBundlesResponse loadDataFromNetwork() throws Exception {
            AvailableBundlesResponse responseValue = null;

            try {
                responseValue = getBundles();
            } catch (HttpClientErrorException e) {
                // Only a 401 starts a login; any other client error goes straight to the caller.
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        // getBundles builds its headers anew on each call, so this retry runs
                        // after the login has stored its token; an error here propagates
                        // unchanged.
                        responseValue = getBundles();
                    } else {
                        // When no refresh token is stored or the token request fails, the first
                        // 401 is rethrown.
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
            return responseValue;
        }

        private AvailableBundlesResponse getBundles() throws URISyntaxException {
            final String url = Tools.getBaseUrl() + "api/bundles";
            URI uri = new URI(url);

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(null, getCRMBearerAuthorizationHeaders());

            ResponseEntity<AvailableBundlesResponse> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    AvailableBundlesResponse.class);

            // May be null when the server sends no body; it is returned as is.
            return result.getBody();
        }
    }
}
