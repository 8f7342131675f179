/*
 * Pairs two FileModelDetails, the file and its thumbnail, read by Jackson from the chat server.
 * Both go into a Parcel as nested parcelables, written and read in the same order.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * File attachment of a message: the file itself and its thumbnail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileModel implements Parcelable {

    public FileModelDetails file;
    public FileModelDetails thumb;

    public FileModel() {
    }

    @Override
    public String toString() {
        return "FileModel{" +
                "file=" + file +
                ", thumb=" + thumb +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each detail is written as a nested parcelable; a null field is written as null and comes
        // back as null.
        dest.writeParcelable(this.file, 0);
        dest.writeParcelable(this.thumb, 0);
    }

    protected FileModel(Parcel in) {
        // The class loader of FileModelDetails is passed so the Parcel can find its CREATOR while
        // reading.
        this.file = in.readParcelable(FileModelDetails.class.getClassLoader());
        this.thumb = in.readParcelable(FileModelDetails.class.getClassLoader());
    }

    public static final Creator<FileModel> CREATOR = new Creator<FileModel>() {
        @Override
        public FileModel createFromParcel(Parcel source) {
            return new FileModel(source);
        }

        @Override
        public FileModel[] newArray(int size) {
            return new FileModel[size];
        }
    };
}
