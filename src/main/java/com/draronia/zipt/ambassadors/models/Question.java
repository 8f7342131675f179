/*
 * Carries one question with its images, view counters, answer, user and ambassador, parsed from
 * JSON and passable between Android components as a Parcelable. The no-argument constructor used
 * for JSON binding fills the nested fields with empty defaults. The Parcel constructor restores
 * exactly what writeToParcel stored. Answer, User and Ambassador are parceled through their own
 * parceling code, so changes to those classes also change this layout.
 */
package com.draronia.zipt.ambassadors.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * Network model for questions
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Question implements Parcelable {

    public String type;
    public String question;
    public ArrayList<String> images;
    public ArrayList<ViewsCounter> viewsCounter;
    public Answer answer;
    public User user;
    public String likeCount;
    public boolean liked;
    public String uploadId;
    public Ambassador ambassador;
    public int active;
    public long createdOn;
    public String id;
    public String __key;

    /**
     * Starts with empty lists and blank nested objects, so when the JSON omits those keys, readers
     * find empty values instead of null.
     */
    public Question() {
        images = new ArrayList<>();
        viewsCounter = new ArrayList<>();
        answer = new Answer();
        user = new User();
        ambassador = new Ambassador();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel layout follows this method's order, which differs from the field declaration
        // order (likeCount comes before images). The Parcel constructor must mirror this method,
        // not the field list.
        dest.writeString(this.type);
        dest.writeString(this.question);
        // Nested objects are written as Parcelables. The reader must supply a class loader for
        // each so the right class can be created.
        dest.writeParcelable(this.answer, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.likeCount);
        dest.writeStringList(this.images);
        // viewsCounter is written as a typed list, so it is read back through ViewsCounter.CREATOR
        // rather than by class name.
        dest.writeTypedList(this.viewsCounter);
        dest.writeString(this.uploadId);
        dest.writeParcelable(this.ambassador, flags);
        dest.writeInt(this.active);
        dest.writeLong(this.createdOn);
        dest.writeString(this.id);
        dest.writeString(this.__key);
        // liked goes last as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirrors writeToParcel step by step; a value read out of place would shift every later field.
     */
    protected Question(Parcel in) {
        this.type = in.readString();
        this.question = in.readString();
        this.answer = in.readParcelable(Answer.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.likeCount = in.readString();
        this.images = in.createStringArrayList();
        this.viewsCounter = in.createTypedArrayList(ViewsCounter.CREATOR);
        this.uploadId = in.readString();
        this.ambassador = in.readParcelable(Ambassador.class.getClassLoader());
        this.active = in.readInt();
        this.createdOn = in.readLong();
        this.id = in.readString();
        this.__key = in.readString();
        this.liked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Question> CREATOR = new Parcelable.Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
