package com.lorlato.android.utils;

/**
 * EXTERNAL for pico-scheme URLs, INTERNAL for candystore or candybox URLs. UNKNOWN is never
 * dispatched.
 */
public enum PCURLSchemeManager$URLSourceType {
	UNKNOWN,
	INTERNAL,
	EXTERNAL;

	PCURLSchemeManager$URLSourceType() {
	}
}
