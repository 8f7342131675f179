/*
 * Jackson fills the public fields from JSON through the public no-argument constructor, skipping
 * unknown properties. Parcelable lets an answer travel in intents and bundles. writeToParcel and
 * the Parcel constructor must keep the same field order and types, or every field after a mismatch
 * is read wrong.
 */
package com.draronia.zipt.ambassadors.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The ambassador's answer to a question, with its own media, view counters and like state.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer implements Parcelable {

    public String id;
    public String answer;
    public long createdOn;
    public String likeCount;
    public boolean liked;
    public ArrayList<String> images;
    public ArrayList<ViewsCounter> viewsCounter;
    public String uploadId;

    public Answer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.answer);
        dest.writeLong(this.createdOn);
        dest.writeString(this.likeCount);
        // liked is stored as a byte, 1 or 0, and is read back as true for any non-zero value.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        // A null list is written with a -1 length, so images and viewsCounter come back null
        // rather than empty.
        dest.writeStringList(this.images);
        dest.writeTypedList(this.viewsCounter);
        dest.writeString(this.uploadId);
    }

    protected Answer(Parcel in) {
        this.id = in.readString();
        this.answer = in.readString();
        this.createdOn = in.readLong();
        this.likeCount = in.readString();
        this.liked = in.readByte() != 0;
        this.images = in.createStringArrayList();
        this.viewsCounter = in.createTypedArrayList(ViewsCounter.CREATOR);
        this.uploadId = in.readString();
    }

    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };
}
