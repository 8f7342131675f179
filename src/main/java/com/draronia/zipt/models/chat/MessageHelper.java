/*
 * Represents one chat message: sender and room ids, the sending UserChat, a type code, text, a
 * creation time, and an optional file, location and seen-by list. It also holds a local file path
 * that is reachable only through its getter and setter. The whole object can be written into an
 * Android Parcel and rebuilt from one. writeToParcel and the Parcel constructor must list the
 * fields in the same order, starting with the inherited success value.
 */
package com.draronia.zipt.models.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.zipt.extendables.BaseModelChat;

import java.util.List;

public class MessageHelper extends BaseModelChat implements Parcelable {

    public String _id;
    public String userID;
    public String roomID;
    public UserChat user;
    public int type;
    public String message;
    public long created;
    public FileModel file;
    public String localID;
    public LocationModel location;
    public List<SeenByModel> seenBy;
    public String data;
    private String localFilePath;

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    @Override
    public String toString() {
        return "MessageHelper{" +
                "_id='" + _id + '\'' +
                ", userID='" + userID + '\'' +
                ", roomID='" + roomID + '\'' +
                ", user=" + user +
                ", type=" + type +
                ", message='" + message + '\'' +
                ", created=" + created +
                ", file=" + file +
                ", localID='" + localID + '\'' +
                ", location=" + location +
                ", seenBy=" + seenBy +
                ", data='" + data + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                '}';
    }

    public MessageHelper() {
    }

    // ChatHelper carries its lastMessage in its Parcel.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The inherited success value goes first because the reading constructor starts with
        // readInt into success; every later field is read back in exactly this order.
        dest.writeInt(this.success);
        dest.writeString(this._id);
        dest.writeString(this.userID);
        dest.writeString(this.roomID);
        // Nested Parcelables are written with their class name, so the reader needs a class loader
        // that can find that class; a null user, file or location comes back as null.
        dest.writeParcelable(this.user, 0);
        dest.writeInt(this.type);
        dest.writeString(this.message);
        dest.writeLong(this.created);
        dest.writeParcelable(this.file, 0);
        dest.writeString(this.localID);
        dest.writeParcelable(this.location, 0);
        // writeTypedList stores the element count and then each SeenByModel; a null list is
        // written as a marker that createTypedArrayList turns back into null.
        dest.writeTypedList(this.seenBy);
        dest.writeString(this.data);
        dest.writeString(this.localFilePath);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, so a new field has to go at
     * the same position in both methods or every later value shifts.
     */
    protected MessageHelper(Parcel in) {
        this.success = in.readInt();
        this._id = in.readString();
        this.userID = in.readString();
        this.roomID = in.readString();
        // The class loader passed here resolves the concrete class that writeParcelable recorded
        // for the nested object.
        this.user = in.readParcelable(UserChat.class.getClassLoader());
        this.type = in.readInt();
        this.message = in.readString();
        this.created = in.readLong();
        this.file = in.readParcelable(FileModel.class.getClassLoader());
        this.localID = in.readString();
        this.location = in.readParcelable(LocationModel.class.getClassLoader());
        this.seenBy = in.createTypedArrayList(SeenByModel.CREATOR);
        this.data = in.readString();
        this.localFilePath = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a MessageHelper from a Parcel
     * and to allocate typed arrays.
     */
    public static final Creator<MessageHelper> CREATOR = new Creator<MessageHelper>() {
        @Override
        public MessageHelper createFromParcel(Parcel source) {
            return new MessageHelper(source);
        }

        @Override
        public MessageHelper[] newArray(int size) {
            return new MessageHelper[size];
        }
    };
}
