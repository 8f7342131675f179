package com.elvalio.itelmobiledialer.ims.fileimport;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The Google Drive client the attachment panel connected before it opened the Drive picker; the
 * chat screen uses it to fetch the picked file.
 */
public class DriveConstants {
	public static GoogleApiClient googleApiClient;
}
