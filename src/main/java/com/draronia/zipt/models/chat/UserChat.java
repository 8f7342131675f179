/*
 * Holds a chat user's id and name, filled by Jackson and copied through a Parcel. Equality and
 * hashing depend on userID alone, so list operations such as contains or remove find a user
 * whatever name it carries.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A chat server user, as sent inside messages and socket events. Two objects are the same user
 * when their userID matches, so lists of typing users can be searched and trimmed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserChat implements Parcelable {

    public String userID;
    public String name;

    public UserChat() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserChat)) return false;
        // TextUtils.equals is null-safe, so two users without an id count as equal; name plays no
        // part, and the same userID with different names is still equal.
        return TextUtils.equals(userID, ((UserChat) o).userID);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal ids give equal hashes, and a null id hashes to 0.
        return userID != null ? userID.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "UserChat{" +
                "userID='" + userID + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userID);
        dest.writeString(this.name);
    }

    protected UserChat(Parcel in) {
        this.userID = in.readString();
        this.name = in.readString();
    }

    public static final Creator<UserChat> CREATOR = new Creator<UserChat>() {
        @Override
        public UserChat createFromParcel(Parcel source) {
            return new UserChat(source);
        }

        @Override
        public UserChat[] newArray(int size) {
            return new UserChat[size];
        }
    };
}
