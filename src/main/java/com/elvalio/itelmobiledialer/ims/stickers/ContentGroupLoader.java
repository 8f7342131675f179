package com.elvalio.itelmobiledialer.ims.stickers;

import com.lorlato.android.candystore.PCContentHelper;
import com.lorlato.android.data.PCContentGroup;

/**
 * Fetches one sticker group from the store and hands it to the listener; on failure the listener
 * decides whether to ask again.
 */
class ContentGroupLoader {
	private static ContentGroupLoader instance;
	ContentGroupLoadedListener listener;
	private final PCContentHelper contentHelper = new PCContentHelper();

	static synchronized ContentGroupLoader getInstance() {
		if (instance == null) {
			instance = new ContentGroupLoader();
		}
		return instance;
	}

	void loadContentGroup(String groupId) {
		contentHelper.fetchContentGroup(groupId, new PCContentHelper.FetchContentGroupListener() {
			@Override
			public void onSuccess(PCContentGroup contentGroup) {
				if (listener != null) {
					listener.onContentGroupLoaded(contentGroup);
				}
			}

			@Override
			public void onFail(String contentGroupId) {
				if (listener != null) {
					listener.loadGroup(contentGroupId);
				}
			}
		});
	}
}
