// Stand-in for Google Drive in Play services (play-services-drive, not served; one stand-in for the whole gms
// family).
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;

public class DriveApi {
    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public static class OpenFileActivityBuilder {
        public IntentSender build(GoogleApiClient client) {
            throw new IllegalStateException("Client must be connected");
        }
    }

    public OpenFileActivityBuilder newOpenFileActivityBuilder() {
        return new OpenFileActivityBuilder();
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return id.asDriveFile();
    }
}
