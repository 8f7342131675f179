/*
 * Conversation record that Jackson fills from JSON by public field name and that Android can pass
 * between components as a Parcelable. A Parcel is read back by position, so writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and a field added to one must
 * be added to the other at the same place. CREATOR is the entry Android uses to rebuild instances.
 * The avatar, last message and member list are written through their own Parcelable code.
 */
package com.draronia.zipt.models.chat.value;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draronia.zipt.models.chat.AvatarModel;
import com.draronia.zipt.models.chat.MessageHelper;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatHelper implements Parcelable {

    public int __v;
    public String owner;
    public String name;
    public String _id;
    public AvatarModel avatar;
    public MessageHelper lastMessage;
    public List<ChatMemberHelper> users;
    public long addAt;
    public int unreadCount;
    public int type;
    public long created;

    /**
     * Jackson uses this empty constructor before setting the public fields, since other
     * constructors are also declared.
     */
    public ChatHelper() {}

    public ChatHelper(String _id, String name, AvatarModel avatar) {
        this._id = _id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.__v);
        dest.writeString(this.owner);
        dest.writeString(this.name);
        dest.writeString(this._id);
        // Flags 0 is passed rather than the incoming flags. writeParcelable also stores the class
        // name, so readParcelable can rebuild the object with the class loader given on the read
        // side.
        dest.writeParcelable(this.avatar, 0);
        dest.writeParcelable(this.lastMessage, 0);
        // writeTypedList writes a count and then each element, or -1 for a null list.
        // createTypedArrayList reads this back through ChatMemberHelper.CREATOR and returns null
        // for -1.
        dest.writeTypedList(this.users);
        dest.writeLong(this.addAt);
        dest.writeInt(this.unreadCount);
        dest.writeInt(this.type);
        dest.writeLong(this.created);
    }

    protected ChatHelper(Parcel in) {
        this.__v = in.readInt();
        this.owner = in.readString();
        this.name = in.readString();
        this._id = in.readString();
        this.avatar = in.readParcelable(AvatarModel.class.getClassLoader());
        this.lastMessage = in.readParcelable(MessageHelper.class.getClassLoader());
        this.users = in.createTypedArrayList(ChatMemberHelper.CREATOR);
        this.addAt = in.readLong();
        this.unreadCount = in.readInt();
        this.type = in.readInt();
        this.created = in.readLong();
    }

    public static final Creator<ChatHelper> CREATOR = new Creator<ChatHelper>() {
        @Override
        public ChatHelper createFromParcel(Parcel source) {
            return new ChatHelper(source);
        }

        @Override
        public ChatHelper[] newArray(int size) {
            return new ChatHelper[size];
        }
    };

    public void setCreated(long created) {
        this.created = created;
    }
}
