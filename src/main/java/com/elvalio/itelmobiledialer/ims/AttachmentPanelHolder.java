package com.elvalio.itelmobiledialer.ims;

/**
 * The attachment panel's item in use, if any.
 */
class AttachmentPanelHolder {
	Object activeItem;
}
