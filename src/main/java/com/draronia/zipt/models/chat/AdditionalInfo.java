/*
 * Carries a name and an avatar string, mapped from JSON by Jackson and passed between Android
 * components as a Parcelable.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields in a
 * response do not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalInfo implements Parcelable {

    public String name;
    public String avatar;

    /**
     * The no-argument constructor lets Jackson create the object before filling its public fields.
     */
    public AdditionalInfo() {

    }

    @Override
    public String toString() {
        return "AdditionalInfo{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor, which reads name and then avatar;
        // swapping either side exchanges the two values.
        dest.writeString(this.name);
        dest.writeString(this.avatar);
    }

    protected AdditionalInfo(Parcel in) {
        this.name = in.readString();
        this.avatar = in.readString();
    }

    public static final Creator<AdditionalInfo> CREATOR = new Creator<AdditionalInfo>() {
        @Override
        public AdditionalInfo createFromParcel(Parcel source) {
            return new AdditionalInfo(source);
        }

        @Override
        public AdditionalInfo[] newArray(int size) {
            return new AdditionalInfo[size];
        }
    };
}
