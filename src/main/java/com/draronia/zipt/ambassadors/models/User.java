/*
 * Carries the asking user's name and picture from JSON, ignoring unknown keys, and across parcels.
 * In a parcel the picture travels as its original value plus a presence flag.
 */
package com.draronia.zipt.ambassadors.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.zipt.models.crm.data.ImageDetailsWeb;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user who asked a question.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Parcelable {

    public String name;
    public ImageDetailsWeb images;

    public User() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ImageDetailsWeb is not Parcelable, so only its one value is written; null stays null.
        dest.writeString(this.name);
        dest.writeString(this.images != null ? this.images.original : null);
        // The flag tells a missing images object apart from one whose original is null. Images
        // with a null original writes (null, 1) and comes back as an empty ImageDetailsWeb. Null
        // images writes (null, 0) and stays null.
        dest.writeByte(this.images != null ? (byte) 1 : (byte) 0);
    }

    protected User(Parcel in) {
        this.name = in.readString();
        String original = in.readString();
        // Reads in the write order: name, then original, then the flag.
        if (in.readByte() != 0) {
            this.images = new ImageDetailsWeb();
            this.images.original = original;
        }
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
