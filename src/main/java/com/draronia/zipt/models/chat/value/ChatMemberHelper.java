/*
 * Chat member record with an id, display name, phone number, username and nested extra info,
 * mapped from JSON and sent through Parcels. writeToParcel and the Parcel constructor share one
 * field order, and that order must stay aligned. ChatHelper rebuilds its member lists through this
 * class's CREATOR.
 */
package com.draronia.zipt.models.chat.value;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMemberHelper implements Parcelable {

    public String _id;
    public String displayName;
    public String telNumber;
    public String username;
    public ChatMemberAdditionalInfo additionalInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.displayName);
        dest.writeString(this.telNumber);
        dest.writeString(this.username);
        // Passes the caller's flags to the nested write. A null additionalInfo is written as a
        // null marker and read back as null.
        dest.writeParcelable(this.additionalInfo, flags);
    }

    /**
     * Empty constructor that Jackson uses before it sets the public fields.
     */
    public ChatMemberHelper() {
    }

    /**
     * Leaves _id and username null.
     */
    public ChatMemberHelper(String displayName, String telNumber, ChatMemberAdditionalInfo additionalInfo) {
        this.displayName = displayName;
        this.telNumber = telNumber;
        this.additionalInfo = additionalInfo;
    }

    protected ChatMemberHelper(Parcel in) {
        this._id = in.readString();
        this.displayName = in.readString();
        this.telNumber = in.readString();
        this.username = in.readString();
        this.additionalInfo = in.readParcelable(ChatMemberAdditionalInfo.class.getClassLoader());
    }

    public static final Creator<ChatMemberHelper> CREATOR = new Creator<ChatMemberHelper>() {
        @Override
        public ChatMemberHelper createFromParcel(Parcel source) {
            return new ChatMemberHelper(source);
        }

        @Override
        public ChatMemberHelper[] newArray(int size) {
            return new ChatMemberHelper[size];
        }
    };
}
