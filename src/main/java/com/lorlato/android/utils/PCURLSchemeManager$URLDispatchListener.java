package com.lorlato.android.utils;

import java.util.Map;

/**
 * Receives the raw URL and its parsed parts. resource, param and queryData may be null.
 */
public interface PCURLSchemeManager$URLDispatchListener {
	void onURLProcessed(String string, Object sender, PCURLSchemeManager$URLSourceType sourceType, PCURLSchemeManager$URLDestinationType destinationType, String resource, String param, Map<String, Object> queryData);
}
