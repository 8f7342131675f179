package com.lorlato.android.data;

/**
 * Common type of search results: a single content or a content group.
 */
public interface IPCData {
	boolean isContentGroup();
}
