package com.lorlato.android.data;

/**
 * Orders accepted by sortContents. Null leaves the order unchanged.
 */
public enum PCContentGroup$ContentSortType {
	NAME,
	CONTENT_ID,
	PRICE
}
