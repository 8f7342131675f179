package com.elvalio.itelmobiledialer.ims;

import java.util.ArrayList;

/**
 * Implemented by the chat host; the attachment panel hands it what the user picked. Index: 0 emoji,
 * 1 gallery, 2 location, 3 audio, 4 capture, 5 file link, 6 file path, 7 sticker, 8 Google Drive file.
 */
public interface AttachmentSelectListener {
	void onAttachmentSelected(int index, String attachmentFilePath);

	void setSelectedNumbers(ArrayList<String> selectednumbers);
}
