package com.draronia.zipt.networking.spice;

import android.app.Application;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's REST requests. Bodies go out as forms (LinkedMultiValueMap), multipart forms or
 * JSON, and answers are read into the Jackson models.
 */
public class SpringService extends SpringAndroidSpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        // No request of the app asks for a cached answer.
        return new CacheManager();
    }

    @Override
    public RestTemplate createRestTemplate() {
        // HttpURLConnection based factory, so NetworkUtils.manageTimeOuts can set its timeouts.
        RestTemplate restTemplate = new RestTemplate(new SimpleClientHttpRequestFactory());

        // Text parts of multipart forms (group names) go as UTF-8 instead of ISO-8859-1.
        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        List<HttpMessageConverter<?>> partConverters = new ArrayList<>();
        partConverters.add(new ByteArrayHttpMessageConverter());
        StringHttpMessageConverter textPartConverter = new StringHttpMessageConverter(Charset.forName("UTF-8"));
        textPartConverter.setWriteAcceptCharset(false);
        partConverters.add(textPartConverter);
        partConverters.add(new ResourceHttpMessageConverter());
        formConverter.setPartConverters(partConverters);

        List<HttpMessageConverter<?>> converters = restTemplate.getMessageConverters();
        converters.clear();
        converters.add(formConverter);
        converters.add(new StringHttpMessageConverter());
        converters.add(new MappingJackson2HttpMessageConverter());

        return restTemplate;
    }
}
