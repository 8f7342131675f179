// Stand-in for RoboSpice's spring module (robospice-spring-android 1.4.14, not served by any
// registry), on the served RoboSpice core: a SpiceService that gives its one RestTemplate to every
// SpringAndroidSpiceRequest it runs.
package com.octo.android.robospice;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.web.client.RestTemplate;

import java.util.Set;

public abstract class SpringAndroidSpiceService extends SpiceService {

    private RestTemplate restTemplate;

    public abstract RestTemplate createRestTemplate();

    @Override
    public void onCreate() {
        super.onCreate();
        restTemplate = createRestTemplate();
    }

    @Override
    public void addRequest(CachedSpiceRequest<?> request, Set<RequestListener<?>> listRequestListener) {
        if (request.getSpiceRequest() instanceof SpringAndroidSpiceRequest) {
            ((SpringAndroidSpiceRequest<?>) request.getSpiceRequest()).setRestTemplate(restTemplate);
        }
        super.addRequest(request, listRequestListener);
    }
}
