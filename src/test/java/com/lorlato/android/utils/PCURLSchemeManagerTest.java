/*
 * Feeds three URLs to PCURLSchemeManager and records, through a dispatch listener it registers,
 * what each one was split into. The candystore and candybox URLs must each dispatch once as
 * internal, with their destination, resource, parameter and decoded query; the https URL must not
 * dispatch at all.
 */
package com.lorlato.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PCURLSchemeManagerTest {

    @Test
    public void bannerURLsAreSplitAndDispatched() {
        final List<List<Object>> dispatched = new ArrayList<>();
        PCURLSchemeManager.addURLDispatchListener(new PCURLSchemeManager.URLDispatchListener() {
            public void onURLProcessed(String url, Object sender, PCURLSchemeManager.URLSourceType source,
                    PCURLSchemeManager.URLDestinationType destination, String resource, String param, Map<String, Object> query) {
                // Each call is kept in argument order. Indices 0 to 3 hold the source,
                // destination, resource and param, and index 4 holds the query map.
                dispatched.add(Arrays.asList(source, destination, resource, param, query));
            }
        });

        PCURLSchemeManager.processCustomURL(this, "candystore://search?query=cat%20dog&page=");
        PCURLSchemeManager.processCustomURL(this, "candybox://content-group/101/");
        PCURLSchemeManager.processCustomURL(this, "https://www.example.com/offers");

        // Only two entries: the web address reaches no listener.
        assertEquals(2, dispatched.size());
        assertEquals(Arrays.asList(PCURLSchemeManager.URLSourceType.INTERNAL, PCURLSchemeManager.URLDestinationType.CANDY_STORE, "search", null),
                dispatched.get(0).subList(0, 4));
        Map<?, ?> query = (Map<?, ?>) dispatched.get(0).get(4);
        // The %20 is decoded to a space.
        assertEquals("cat dog", query.get("query"));
        // A key with nothing after the = sign maps to an empty string, not to null.
        assertEquals("", query.get("page"));
        assertEquals(Arrays.asList(PCURLSchemeManager.URLSourceType.INTERNAL, PCURLSchemeManager.URLDestinationType.CANDY_BOX, "content-group", "101"),
                dispatched.get(1).subList(0, 4));
        // The param is 101 without the trailing slash. A URL with no ? gives a null query map, not
        // an empty one.
        assertNull(dispatched.get(1).get(4));
    }
}
