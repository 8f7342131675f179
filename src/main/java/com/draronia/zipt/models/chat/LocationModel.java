/*
 * Holds a message's latitude and longitude as doubles that Jackson fills. Parcelable writes and
 * reads them in the order lat, then lng.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Location attachment of a message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationModel implements Parcelable {

    public double lat;
    public double lng;

    public LocationModel() {
    }

    @Override
    public String toString() {
        return "LocationModel{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both values are primitives, so an unset location goes through the Parcel as 0.0, 0.0
        // rather than as null.
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
    }

    protected LocationModel(Parcel in) {
        // Reads in the write order; reading lng first would swap the coordinates.
        this.lat = in.readDouble();
        this.lng = in.readDouble();
    }

    public static final Creator<LocationModel> CREATOR = new Creator<LocationModel>() {
        @Override
        public LocationModel createFromParcel(Parcel source) {
            return new LocationModel(source);
        }

        @Override
        public LocationModel[] newArray(int size) {
            return new LocationModel[size];
        }
    };
}
