// Stand-in for Google Drive in Play services (play-services-drive, not served; one stand-in for the whole gms
// family): the id of a picked file, as the picker hands it back.
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    private final String encoded;

    private DriveId(String encoded) {
        this.encoded = encoded;
    }

    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded);
    }

    @Override
    public String toString() {
        return encoded;
    }

    public DriveFile asDriveFile() {
        return new DriveFile();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encoded);
    }
}
