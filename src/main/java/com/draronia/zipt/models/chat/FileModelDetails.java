/*
 * Carries only the server id of one stored file. Jackson fills it from the answer and Parcelable
 * copies that single string, so the id is all that survives a trip between components.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One stored file on the chat server; Tools.getFileUrlFromId(id) gives its address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileModelDetails implements Parcelable {

    public String id;

    public FileModelDetails() {
    }

    @Override
    public String toString() {
        return "FileModelDetails{" +
                "id='" + id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel holds this one string, which the constructor below reads back; a null id
        // stays null.
        dest.writeString(this.id);
    }

    protected FileModelDetails(Parcel in) {
        this.id = in.readString();
    }

    public static final Creator<FileModelDetails> CREATOR = new Creator<FileModelDetails>() {
        @Override
        public FileModelDetails createFromParcel(Parcel source) {
            return new FileModelDetails(source);
        }

        @Override
        public FileModelDetails[] newArray(int size) {
            return new FileModelDetails[size];
        }
    };
}
