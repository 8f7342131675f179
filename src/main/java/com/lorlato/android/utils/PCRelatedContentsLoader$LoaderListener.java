package com.lorlato.android.utils;

import com.lorlato.android.data.PCContent;

import java.util.List;

/**
 * Gets the searched tags and at most eight collected contents.
 */
public interface PCRelatedContentsLoader$LoaderListener {
	void onComplete(List<String> tags, List<PCContent> contents);
}
