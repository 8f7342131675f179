package com.lorlato.android.utils;

/**
 * Parsed target of a URL. It stays UNKNOWN when neither candystore nor candybox is found.
 */
public enum PCURLSchemeManager$URLDestinationType {
	UNKNOWN,
	CANDY_STORE,
	CANDY_BOX;

	PCURLSchemeManager$URLDestinationType() {
	}
}
