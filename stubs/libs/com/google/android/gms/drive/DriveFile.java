// Stand-in for Google Drive in Play services (play-services-drive, not served; one stand-in for the whole gms
// family). Its results come only over a connected client, so they never arrive here.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class DriveFile implements DriveResource {
    public static final int MODE_READ_ONLY = 268435456;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    @Override
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        return new PendingResult<>();
    }

    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        return new PendingResult<>();
    }
}
