// Stand-in for Google Drive in Play services (play-services-drive, not served; one stand-in for the whole gms
// family).
package com.google.android.gms.drive;

import java.io.InputStream;

public interface DriveContents {
    InputStream getInputStream();
}
