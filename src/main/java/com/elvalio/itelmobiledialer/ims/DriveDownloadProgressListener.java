/*
 * Shows Drive download progress as a whole percentage in the activity's progress dialog, posting
 * each update to the UI thread because this callback may arrive on another thread.
 */
package com.elvalio.itelmobiledialer.ims;

import com.google.android.gms.drive.DriveFile;

class DriveDownloadProgressListener implements DriveFile.DownloadProgressListener {
	private final MessageActivity activity;

	DriveDownloadProgressListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgress(final long bytesDownloaded, final long bytesExpected) {
		// An unknown or zero expected size would make the percentage divide by zero, so such
		// updates are dropped.
		if (bytesExpected <= 0) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The percentage uses long integer math, so 512 of 2048 bytes shows 25%.
				activity.progressDialog.setMessage("Preparing Google Drive File... " + (bytesDownloaded * 100 / bytesExpected) + "%");
			}
		});
	}
}
