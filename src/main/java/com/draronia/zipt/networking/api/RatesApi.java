/*
 * Looks up the CRM rate for one number with a bearer-authorized GET. A 401 leads to one
 * GlobalLogin and a retry, a 404 means there is no rate and yields null, and any other client
 * error is thrown. The request returns the Rate inside the answer's data.
 */
package com.draronia.zipt.networking.api;

import com.draronia.zipt.database.models.Rate;
import com.draronia.zipt.models.crm.GetSpecificRateResponse;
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
 * Requests for call and SMS rates.
 */
public class RatesApi {

    /**
     * Rate per minute (or per SMS with isSms) to one number. The number may be given formatted;
     * only its digits are sent. Returns null when the server has no rate for it.
     */
    public static class GetSpecificRate extends CustomSpiceRequest<Rate> {
        private String phoneNumber;
        private boolean isSms;

        public GetSpecificRate(String phoneNumber, boolean isSms) {
            super(Rate.class);
            this.phoneNumber = phoneNumber;
            this.isSms = isSms;
        }

        @Override
        public Rate loadDataFromNetwork() throws Exception {
            GetSpecificRateResponse responseValue = null;

            try {
                responseValue = getRate();
            } catch (HttpClientErrorException e) {
                if(e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    boolean loginResponse = LoginApi.GlobalLogin(this);
                    if(loginResponse) {
                        // The retried GET is outside the catch, so here even a 404 is thrown
                        // rather than turned into null.
                        responseValue = getRate();
                    } else {
                        throw e;
                    }
                } else if (e.getStatusCode() != HttpStatus.NOT_FOUND) {
                    throw e;
                }
            }
            // A null body, or one without data, also gives null.
            return responseValue != null ? responseValue.data : null;
        }

        private GetSpecificRateResponse getRate() throws URISyntaxException {
            // The sms query is added only for isSms: for the digits 12345 the path ends in
            // api/rates/12345 for a call and in api/rates/12345?type=sms for an SMS.
            final String url = Tools.getBaseUrl() + "api/rates/" + Tools.replaceAllNonDigit(phoneNumber)
                    + (isSms ? "?type=sms" : "");
            URI uri = new URI(url);

            HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<>(null, getCRMBearerAuthorizationHeaders());

            ResponseEntity<GetSpecificRateResponse> result = getRestTemplate().exchange(
                    uri,
                    HttpMethod.GET,
                    requestEntity,
                    GetSpecificRateResponse.class);

            return result.getBody();
        }
    }
}
