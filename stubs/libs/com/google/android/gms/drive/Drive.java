// Stand-in for Google Drive in Play services (play-services-drive, not served; one stand-in for the whole gms
// family): cloud file picker. The client never connects here, so the picker never opens.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final DriveApi DriveApi = new DriveApi();
}
