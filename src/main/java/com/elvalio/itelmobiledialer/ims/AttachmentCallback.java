package com.elvalio.itelmobiledialer.ims;

/**
 * A panel item that holds resources (recorder, camera) is told when Back closes the panel.
 */
public interface AttachmentCallback {
	void onPanelClosed();
}
