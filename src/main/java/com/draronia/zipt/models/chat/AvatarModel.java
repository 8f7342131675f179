/*
 * Holds a conversation's avatar as two strings that Jackson fills from the server answer.
 * Parcelable writes and reads them back in one fixed order, image then thumb, so the object can be
 * passed between Android components.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Avatar of a conversation: the picture and its thumb. For a local SMS chat both hold the
 * contact's photo path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AvatarModel implements Parcelable {

    public String image;
    public String thumb;

    public AvatarModel() {
    }

    /**
     * Both fields get the same path, so a view reading either one shows the same picture.
     */
    public AvatarModel(String photo) {
        this.image = photo;
        this.thumb = photo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the strings in this same order; changing only one side
        // would swap image and thumb.
        dest.writeString(this.image);
        dest.writeString(this.thumb);
    }

    protected AvatarModel(Parcel in) {
        this.image = in.readString();
        this.thumb = in.readString();
    }

    public static final Creator<AvatarModel> CREATOR = new Creator<AvatarModel>() {
        @Override
        public AvatarModel createFromParcel(Parcel source) {
            return new AvatarModel(source);
        }

        @Override
        public AvatarModel[] newArray(int size) {
            return new AvatarModel[size];
        }
    };
}
