// Stand-in for RoboSpice's spring module (robospice-spring-android 1.4.14, not served by any
// registry), on the served RoboSpice core: a request that is handed the service's RestTemplate.
package com.octo.android.robospice.request.springandroid;

import com.octo.android.robospice.request.SpiceRequest;

import org.springframework.web.client.RestTemplate;

public abstract class SpringAndroidSpiceRequest<RESULT> extends SpiceRequest<RESULT> {

    private RestTemplate restTemplate;

    public SpringAndroidSpiceRequest(Class<RESULT> clazz) {
        super(clazz);
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }
}
