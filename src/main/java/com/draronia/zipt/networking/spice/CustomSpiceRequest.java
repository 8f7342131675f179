/*
 * Base class for RoboSpice requests that run on Spring's RestTemplate. Whenever a template is
 * injected, it applies the NetworkUtils timeout settings to it. It also gives subclasses the
 * NetworkUtils builders for Digits and CRM authorization headers.
 */
package com.draronia.zipt.networking.spice;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.draronia.zipt.networking.NetworkUtils;

import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

public class CustomSpiceRequest<T> extends SpringAndroidSpiceRequest<T> {

    public CustomSpiceRequest(Class<T> clazz) {
        super(clazz);
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        return null;
    }

    @Override
    public void setRestTemplate(RestTemplate restTemplate) {
        super.setRestTemplate(restTemplate);
        // Reads the template back after super stores it, so the timeouts go on the template this
        // request will use.
        NetworkUtils.manageTimeOuts(getRestTemplate());
    }

    /**
     * Each header getter passes its arguments straight to the NetworkUtils method of the same name
     * and returns that result.
     */
    public HttpHeaders getDigitsTokenHeaders() {
        return NetworkUtils.getDigitsTokenHeaders();
    }

    public HttpHeaders getDigitsActivateHeaders(String digitsToken) {
        return NetworkUtils.getDigitsActivateHeaders(digitsToken);
    }

    public HttpHeaders getDigitsGetCodeHeaders(String xAuth, String xAuthSig) {
        return NetworkUtils.getDigitsGetCodeHeaders(xAuth, xAuthSig);
    }

    public HttpHeaders getCRMBasicAuthorizationHeaders() {
        return NetworkUtils.getCRMBasicAuthorizationHeaders();
    }

    public HttpHeaders getCRMBearerAuthorizationHeaders() {
        return NetworkUtils.getCRMBearerAuthorizationHeaders();
    }
}
