// Stand-in for Google Drive in Play services (play-services-drive, not served; one stand-in for the whole gms
// family): the metadata of a picked file.
package com.google.android.gms.drive;

public abstract class Metadata {
    public abstract String getTitle();

    public abstract String getAlternateLink();

    public abstract String getEmbedLink();

    public abstract String getWebContentLink();

    public abstract long getFileSize();
}
