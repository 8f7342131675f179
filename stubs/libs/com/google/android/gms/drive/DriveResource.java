// Stand-in for Google Drive in Play services (play-services-drive, not served; one stand-in for the whole gms
// family).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveResource {
    interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    PendingResult<MetadataResult> getMetadata(GoogleApiClient client);
}
