package com.elvalio.itelmobiledialer.ims.stickers;

import com.lorlato.android.data.PCContentGroup;

/**
 * Told by ContentGroupLoader when a sticker group arrives, or asked to retry when it failed.
 */
public interface ContentGroupLoadedListener {
	void onContentGroupLoaded(PCContentGroup contentGroup);

	void loadGroup(String groupId);
}
