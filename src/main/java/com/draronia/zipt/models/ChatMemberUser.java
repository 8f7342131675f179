/*
 * Represents a chat member as a query result that joins locally stored contact details with
 * details from the chat server. getName and getAvatar each return the first non-empty source,
 * checked in a fixed order of priority. The class implements Parcelable by writing and reading its
 * eight strings, and both sides must use the same order.
 */
package com.draronia.zipt.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.structure.BaseQueryModel;

public class ChatMemberUser extends BaseQueryModel implements Parcelable {

    private String phoneNumberId;
    private String localName;
    private String localWebImage;
    /**
     * Holds a plain file path with no scheme. The getter adds one when the value is read.
     */
    private String localImage;
    private String localHexColor;
    private String chatServerName;
    private String chatServerImage;
    private String chatServerUserId;

    public ChatMemberUser() {
    }

    public ChatMemberUser(String phoneNumberId) {
        this.phoneNumberId = phoneNumberId;
    }

    public String getPhoneNumberId() {
        return phoneNumberId;
    }

    public void setPhoneNumberId(String phoneNumberId) {
        this.phoneNumberId = phoneNumberId;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getLocalWebImage() {
        return localWebImage;
    }

    public void setLocalWebImage(String localWebImage) {
        this.localWebImage = localWebImage;
    }

    public String getLocalImage() {
        return !TextUtils.isEmpty(localImage) ? "file://" + localImage : null;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }

    public String getLocalHexColor() {
        return localHexColor;
    }

    public void setLocalHexColor(String localHexColor) {
        this.localHexColor = localHexColor;
    }

    public String getChatServerName() {
        return chatServerName;
    }

    public void setChatServerName(String chatServerName) {
        this.chatServerName = chatServerName;
    }

    public String getChatServerImage() {
        return chatServerImage;
    }

    public void setChatServerImage(String chatServerImage) {
        this.chatServerImage = chatServerImage;
    }

    public String getChatServerUserId() {
        return chatServerUserId;
    }

    public void setChatServerUserId(String chatServerUserId) {
        this.chatServerUserId = chatServerUserId;
    }

    /**
     * Uses the local name first, then the chat server name, then the phone number id. For example,
     * with localName "" and chatServerName "Ann", the result is "Ann". It can return null if all
     * three are empty or null.
     */
    public String getName() {
        if (!TextUtils.isEmpty(getLocalName())) {
            return getLocalName();
        } else if (!TextUtils.isEmpty(getChatServerName())) {
            return getChatServerName();
        } else {
            return getPhoneNumberId();
        }
    }

    public String getAvatar() {
        if (!TextUtils.isEmpty(getLocalWebImage())) {
            return getLocalWebImage();
        } else if (!TextUtils.isEmpty(getLocalImage())) {
            return getLocalImage();
        } else if (!TextUtils.isEmpty(getChatServerImage())) {
            // A server value that contains "http" is treated as a full URL and returned as it is.
            // Any other value, such as "abc.png", is treated as a file name and appended to the
            // fixed avatar base path.
            return getChatServerImage().contains("http") ?
                    getChatServerImage() : String.format("%s%s%s", "https://mess.chat.example/api/v1/", "file/avatar/", getChatServerImage());
        } else {
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. Adding a field
     * means adding it in the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNumberId);
        dest.writeString(this.localName);
        dest.writeString(this.localWebImage);
        dest.writeString(this.localImage);
        dest.writeString(this.localHexColor);
        dest.writeString(this.chatServerName);
        dest.writeString(this.chatServerImage);
        dest.writeString(this.chatServerUserId);
    }

    /**
     * Rebuilds members through the protected Parcel constructor, and newArray supplies the typed
     * array that Android needs to unparcel lists.
     */
    public static final Parcelable.Creator<ChatMemberUser> CREATOR = new Parcelable.Creator<ChatMemberUser>() {
        @Override
        public ChatMemberUser createFromParcel(Parcel source) {
            return new ChatMemberUser(source);
        }

        @Override
        public ChatMemberUser[] newArray(int size) {
            return new ChatMemberUser[size];
        }
    };

    /**
     * Reads the eight strings in the same order writeToParcel writes them. A mismatch would put
     * values into the wrong fields without any error.
     */
    protected ChatMemberUser(Parcel in) {
        this.phoneNumberId = in.readString();
        this.localName = in.readString();
        this.localWebImage = in.readString();
        this.localImage = in.readString();
        this.localHexColor = in.readString();
        this.chatServerName = in.readString();
        this.chatServerImage = in.readString();
        this.chatServerUserId = in.readString();
    }
}
