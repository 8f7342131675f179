package com.lorlato.android.utils;

import com.lorlato.android.data.PCContentGroup;

import java.util.List;

/**
 * Gets the searched tags and at most eight collected content groups.
 */
public interface PCRelatedContentsLoader$PacksLoaderListener {
	void onComplete(List<String> tags, List<PCContentGroup> contentGroups);
}
