/*
 * Fetches the top-up offers from api/topups with a bearer-authorized GET and returns the parsed
 * body. A 401 leads to LoginApi.GlobalLogin and, when a new token was stored, a single retry.
 */
package com.draronia.zipt.networking.api;

import com.draronia.zipt.models.crm.data.TopUpResponseData;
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
 * Requests for the top-up offers.
 */
public class TopUpApi {

    /**
     * Loads the top-up values with their bonuses. A 401 triggers one GlobalLogin and a single
     * retry.
     */
    public static class GetTopUps extends CustomSpiceRequest<TopUpResponseData> {

        public GetTopUps() {
            super(TopUpResponseData.class);
        }

        @Override
        public TopUpResponseData loadDataFromNetwork() throws Exception {
            TopUpResponseData responseValue = null;

            try {
                responseValue = getTopUps();
            } catch (HttpClientErrorException e) {
                // Only a 401 is recovered from; every other client error is rethrown unchanged.
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        // getTopUps builds the headers again, so the retry runs after the login;
                        // its own failure is not caught.
                        responseValue = getTopUps();
                    } else {
                        // With no refresh token, or a failed token request, the original 401 is
                        // rethrown.
                        throw e;
                    }
                } else {
                    throw e;
                }
            }
            return responseValue;
        }

        private TopUpResponseData getTopUps() throws URISyntaxException {
            final String url = Tools.getBaseUrl() + "api/topups";
            URI uri = new URI(url);

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(null, getCRMBearerAuthorizationHeaders());

            ResponseEntity<TopUpResponseData> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    TopUpResponseData.class);

            // May be null when the server sends no body; callers have to check.
            return result.getBody();
        }
    }
}
