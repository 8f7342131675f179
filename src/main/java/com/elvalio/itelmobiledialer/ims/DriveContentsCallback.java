/*
 * Finishes sending a Drive attachment once the file's contents are open. It dismisses the
 * activity's progress dialog, streams the contents into a file named by the Drive metadata title
 * at the root of external storage, and hands that file's path to the activity as attachment index
 * 8. A failed status or an error while copying shows a toast and sends nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the opened Drive file to external storage and sends it as a Drive attachment (index 8).
 */
class DriveContentsCallback implements ResultCallback<DriveApi.DriveContentsResult> {
	private final MessageActivity activity;
	private final DriveResource.MetadataResult metadataResult;

	DriveContentsCallback(MessageActivity activity, DriveResource.MetadataResult metadataResult) {
		this.activity = activity;
		this.metadataResult = metadataResult;
	}

	@Override
	public void onResult(DriveApi.DriveContentsResult result) {
		// The dialog is dismissed before the status check, so it closes on the success path and on
		// both failure paths.
		activity.progressDialog.dismiss();
		if (!result.getStatus().isSuccess()) {
			Toast.makeText(activity.getApplicationContext(), "This file cannot be sent.", Toast.LENGTH_SHORT).show();
			return;
		}
		// FileOutputStream truncates an existing file, so a file already there under the same
		// title is overwritten.
		File file = new File(Environment.getExternalStorageDirectory(), metadataResult.getMetadata().getTitle());
		InputStream in = null;
		OutputStream out = null;
		try {
			in = result.getDriveContents().getInputStream();
			out = new FileOutputStream(file);
			// Copies in 8 KiB chunks until read returns -1; each write uses only the bytes
			// actually read, so a short final chunk is not padded.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (Exception e) {
			Log.e("ImportFile", "Drive file copy failed", e);
			Toast.makeText(activity.getApplicationContext(), "This file cannot be sent.", Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// Runs after both the copy and the early return in the catch; close errors are
			// swallowed, so they never reach the send below.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ignored) {
			}
		}
		// Reached only after a complete copy, because the catch returns first.
		activity.onAttachmentSelected(8, file.getAbsolutePath());
	}
}
